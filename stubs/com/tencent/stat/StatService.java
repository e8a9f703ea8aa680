// Stands in for Tencent MTA's StatService (not served): keeps the pages and events it is given
// in memory; nothing is sent.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatService {

    public static final List<String> events = new ArrayList<String>();

    public static synchronized void onResume(Context context) {
        events.add("resume " + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        events.add("pause " + context.getClass().getSimpleName());
    }

    public static synchronized void trackBeginPage(Context context, String page) {
        events.add("begin " + page);
    }

    public static synchronized void trackEndPage(Context context, String page) {
        events.add("end " + page);
    }

    public static synchronized void trackCustomEvent(Context context, String eventId, String... args) {
        events.add(eventId + " " + Arrays.toString(args));
    }
}
