/*
 * Holds process-wide static state: the app version, a shared preferences handle, the course rating
 * response and a database-initialized flag.
 */
package com.mitevan.dailylearn;

import android.content.SharedPreferences;

import com.mitevan.dailylearn.netdata.RateCourseResp;

public class Globals {

    public static String appVersion;
    public static SharedPreferences sharedPreferences;

    public static RateCourseResp rateCourseResp; // 课程点评结构

    public static final boolean IS_DEBUG = true;

    public static boolean db_initialize = false;
}
