// Stands in for TalkingData's TCAgent (not served): keeps the app id, channel, pages and events
// it is given in memory; nothing is sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each call is recorded as a string in the public events list, which the real TalkingData TCAgent
 * does not have; for example, onEvent(context, "pay", "vip", null) adds "pay vip".
 */
public class TCAgent {

    public static final List<String> events = new ArrayList<String>();
    static String appId;
    static String channel;

    public static void init(Context context) {
        init(context, null, null);
    }

    public static synchronized void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static synchronized void onEvent(Context context, String eventId, String label, Map<String, Object> extras) {
        events.add(eventId + (label == null ? "" : " " + label) + (extras == null ? "" : " " + extras));
    }

    public static synchronized void onPageStart(Context context, String page) {
        events.add("pageStart " + page);
    }

    public static synchronized void onPageEnd(Context context, String page) {
        events.add("pageEnd " + page);
    }

    public static synchronized void onResume(Activity activity) {
        events.add("resume " + activity.getClass().getSimpleName());
    }

    public static synchronized void onPause(Activity activity) {
        events.add("pause " + activity.getClass().getSimpleName());
    }
}
