/*
 * Sends each statistics call to the analytics wrappers. onEvent reports to both TDManager and
 * UmengManager, while track reports only to ZhugeManager.
 */
package com.mitevan.lib_basic;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计
 */
public class StatisticsManager {

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        // TDManager also takes an event label, which is passed as empty here; the same map goes to
        // both services.
        TDManager.onEvent(context, eventId, "", map);
        UmengManager.onEvent(context, eventId, map);
    }

    public static void onEvent(Context context, String eventId) {
        TDManager.onEvent(context, eventId);
        UmengManager.onEvent(context, eventId);
    }

    public static void track(Context context, String eventName, JSONObject eventProperty) {
        ZhugeManager.track(context, eventName, eventProperty);
    }

    public static void track(Context context, String eventName) {
        ZhugeManager.track(context, eventName);
    }
}
