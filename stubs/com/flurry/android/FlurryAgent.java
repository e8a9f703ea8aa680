// Stands in for Flurry analytics' FlurryAgent (the served versions lack setContinueSessionMillis):
// keeps the sessions and events it is given in memory; nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    /**
     * Flurry's FlurryAgent has no such list. Here every logged or ended event is appended as text,
     * and the list is never cleared.
     */
    public static final List<String> events = new ArrayList<String>();
    static long continueSessionMillis;
    static String apiKey;
    static int sessions;

    public static void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        sessions--;
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        events.add((timed ? "begin " : "") + eventId + " " + parameters);
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static synchronized void endTimedEvent(String eventId, Map<String, String> parameters) {
        events.add("end " + eventId + (parameters == null ? "" : " " + parameters));
    }
}
