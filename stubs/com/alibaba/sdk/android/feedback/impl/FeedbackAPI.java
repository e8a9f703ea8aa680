// Stands in for the Alibaba (Baichuan) feedback SDK's FeedbackAPI (not served): keeps the app key
// and the extra info in memory; there is no feedback screen and nothing is sent.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import org.json.JSONObject;

public class FeedbackAPI {

    static String appKey;
    static JSONObject appExtInfo;
    static int opened;

    public static void init(Application application, String key) {
        appKey = key;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        opened++;
    }
}
