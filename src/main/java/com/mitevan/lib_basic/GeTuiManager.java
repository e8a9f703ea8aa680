/*
 * Holds one shared push SDK instance and forwards tag, client-id and push on/off calls to it. init
 * must run first, because every other method reads mPushManager, which stays null until then. The
 * String[] form of setTag wraps each name into a Tag and hands the array to the Tag[] overload.
 */
package com.mitevan.lib_basic;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

/**
 * intro: 个推管理工具
 */
public class GeTuiManager {

    public static PushManager mPushManager;

    /**
     * 初始化 GeTui SDK
     */
    public static void init(Context context) {
        mPushManager = PushManager.getInstance();
        mPushManager.initialize(context.getApplicationContext());
    }

    /**
     * 设置标签
     *
     * @param context context
     * @param tags 按如下格式传参: String[]{"标签1", "标签2", "标签3"...}
     */
    public static void setTag(Context context, String[] tags) {
        // Null or empty input returns without reaching the SDK.
        if (tags == null || tags.length == 0) {
            return;
        }
        Tag[] novelTags = new Tag[tags.length];
        for (int i = 0, len = novelTags.length; i < len; i++) {
            Tag t = new Tag();
            t.setName(tags[i]);
            novelTags[i] = t;
        }
        setTag(context, novelTags);
    }

    public static void setTag(Context context, Tag[] tags) {
        mPushManager.setTag(context, tags);
    }

    /**
     * 获取 clientId
     *
     * @param context context
     * @return 返回 clientId
     */
    public static String getClientid(Context context) {
        return mPushManager.getClientid(context.getApplicationContext());
    }

    /**
     * 打开推送
     *
     * @param context context
     */
    public static void turnOnPush(Context context) {
        // The current state is checked first, so a call only acts when it changes that state;
        // turnOffPush mirrors this.
        if (!mPushManager.isPushTurnedOn(context)) {
            mPushManager.turnOnPush(context);
        }
    }

    /**
     * 关闭推送
     *
     * @param context context
     */
    public static void turnOffPush(Context context) {
        if (mPushManager.isPushTurnedOn(context)) {
            mPushManager.turnOffPush(context);
        }
    }
}
