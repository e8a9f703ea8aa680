/*
 * Reads a cached settings JSON string from SharedPreferences and exposes two of its values.
 * getGlobalSetting picks the preferences file from the running package name, parses the string
 * stored under global_setting, and accepts it only when response_code equals 1. The getters fall
 * back to 0 or empty text whenever it returns null.
 */
package com.mitevan.lib_basic;

import android.content.Context;
import android.content.SharedPreferences;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * intro : 全局设置管理工具
 */
public class GlobalSettingManager {

    private static final String KEY_REGISTER_GIFT_COURSE = "register_gift_course";
    private static final String KEY_COURSE_SHARE_URL = "course_share_url";
    public static final String KEY_NAME = "global_setting";

    /**
     * 获取全局设置内容
     *
     * @param context context
     * @return 全局设置内容
     */
    public static JSONObject getGlobalSetting(Context context) {
        JSONObject globalSetting = null;
        if (context != null) {
            String appPackageName = context.getPackageName();
            if (appPackageName != null) {
                SharedPreferences sp = null;
                // One known package reads the file dailylearn and two others read the file
                // global_setting; any other package leaves sp null, so null is returned. The
                // stored key is global_setting in all three cases.
                if ("com.mitevan.dailylearn".equals(appPackageName)) {
                    sp = context.getSharedPreferences("dailylearn", Context.MODE_PRIVATE);
                } else if ("com.mitevan.dailyplan".equals(appPackageName)) {
                    sp = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
                } else if ("com.mitevan.quizbank".equals(appPackageName)) {
                    sp = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
                }
                if (sp != null) {
                    String jsonObjectStr = sp.getString(KEY_NAME, "");
                    // Parse failures and a missing or non-integer response_code all land in the
                    // ignored catch, leaving the result null.
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonObjectStr);
                        int responseCode = jsonObject.getInt("response_code");
                        if (responseCode == 1) {
                            globalSetting = jsonObject;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return globalSetting;
    }

    /**
     * 获取注册赠送课节数
     *
     * @return 赠送课节数
     */
    public static int getRegisterGiftCourse(Context context) {
        int registerGiftCourse = 0;
        JSONObject globalSetting = getGlobalSetting(context);
        if (globalSetting != null) {
            // optInt also gives 0 when the key is absent or not numeric.
            registerGiftCourse = globalSetting.optInt(KEY_REGISTER_GIFT_COURSE, 0);
        }
        return registerGiftCourse;
    }

    /**
     * 获取课节分享链接
     *
     * @return 课节分享链接
     */
    public static String getCourseShareUrl(Context context) {
        String courseShareUrl = "";
        JSONObject globalSetting = getGlobalSetting(context);
        if (globalSetting != null) {
            courseShareUrl = globalSetting.optString(KEY_COURSE_SHARE_URL, "");
        }
        return courseShareUrl;
    }
}
