/*
 * Keeps Zhuge analytics data in static memory rather than sending it anywhere. init copies the
 * configured app key, track appends one string per event to events, and identify replaces the
 * stored user id and properties.
 */
package com.mitevan.lib_basic;

import android.content.Context;

import com.mitevan.lib_basic.bean.LibBasicConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 诸葛统计：事件和用户属性保存在内存中（没有接入统计 SDK）
 */
public class ZhugeManager {

    public static String appKey;
    public static String userId;
    public static JSONObject userProperties;
    public static final List<String> events = new ArrayList<>();

    public static void init(Context context) {
        appKey = LibBasicConfig.zhugeAppKey;
    }

    public static void track(Context context, String eventName, JSONObject eventProperty) {
        // With properties the entry is the name, a space, then the JSON text, such as open
        // {"a":1}. Without properties it is just the name.
        events.add(eventProperty == null ? eventName : eventName + " " + eventProperty);
    }

    public static void track(Context context, String eventName) {
        track(context, eventName, null);
    }

    public static void identify(Context context, String uid, JSONObject properties) {
        userId = uid;
        userProperties = properties;
    }
}
