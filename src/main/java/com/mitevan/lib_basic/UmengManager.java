/*
 * Thin layer over Umeng analytics and sharing. Plain and valued events pass straight to
 * MobclickAgent. onEventBegin and onEventEnd time an event in a static map keyed by event ID and
 * report the elapsed milliseconds as the event's value. shareAction opens the share panel filled
 * from a UMShareEntity built with its chained setters.
 */
package com.mitevan.lib_basic;

import android.app.Activity;
import android.content.Context;

import com.mitevan.lib_basic.bean.LibBasicConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计与分享
 */
public class UmengManager {

    // onEventBegin 记下的开始时间，onEventEnd 以时长上报
    private static final Map<String, Long> sEventBegin = new HashMap<>();

    /**
     * App key and channel are read from LibBasicConfig, so they must be set before this call.
     */
    public static void init(Context context) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(
                context, LibBasicConfig.umAppKey, LibBasicConfig.channel));
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        MobclickAgent.onEventValue(context, eventId, map, value);
    }

    public static void onEventBegin(Context context, String eventId) {
        // A second begin for the same ID before its end replaces the start time; the context is
        // not used here.
        sEventBegin.put(eventId, System.currentTimeMillis());
    }

    public static void onEventEnd(Context context, String eventId) {
        // remove clears the entry, so a repeated end, or an end with no begin, reports nothing.
        // E.g. a begin at 10000 ms and an end at 12500 ms reports 2500.
        Long begin = sEventBegin.remove(eventId);
        if (begin != null) {
            // The duration is cast to int and sent with an empty attribute map.
            onEventValue(context, eventId, new HashMap<String, String>(),
                    (int) (System.currentTimeMillis() - begin));
        }
    }

    public static UMShareAPI getUMShareAPI(Activity activity) {
        return UMShareAPI.get(activity);
    }

    /**
     * 打开分享面板
     *
     * @param appName 调用的应用（如 "dailylearn"）；各应用的分享面板相同
     */
    public static void shareAction(Activity activity, UMShareEntity entity, String appName) {
        new ShareAction(activity)
                .withTitle(entity.title)
                .withText(entity.text)
                .withTargetUrl(entity.targetUrl)
                .withMedia(entity.umImage)
                .open();
    }

    /**
     * 分享内容
     */
    public static class UMShareEntity {
        /**
         * Fields left unset reach ShareAction as null.
         */
        String title;
        String text;
        String targetUrl;
        UMImage umImage;

        public UMShareEntity setTitle(String title) {
            this.title = title;
            return this;
        }

        public UMShareEntity setText(String text) {
            this.text = text;
            return this;
        }

        public UMShareEntity setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public UMShareEntity setUmImage(UMImage umImage) {
            this.umImage = umImage;
            return this;
        }
    }
}
