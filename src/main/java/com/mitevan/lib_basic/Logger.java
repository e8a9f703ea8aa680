/*
 * Wraps Android logging under one fixed tag; every method does nothing while IS_DEBUG is false, so
 * changing that constant turns all output on.
 */
package com.mitevan.lib_basic;

import android.util.Log;

/**
 * intro: 全局 log 打印
 */
public class Logger {

    /**
     * Compile-time constant; while it is false, the log calls are dead code.
     */
    private static final boolean IS_DEBUG = false;
    private static final String TAG = "Mitevan";

    public static void v(String s) {
        if (IS_DEBUG) {
            Log.v(TAG, s);
        }
    }

    public static void d(String s) {
        if (IS_DEBUG) {
            Log.d(TAG, s);
        }
    }

    public static void i(String s) {
        if (IS_DEBUG) {
            Log.i(TAG, s);
        }
    }

    public static void w(String s) {
        if (IS_DEBUG) {
            Log.w(TAG, s);
        }
    }

    public static void e(String s) {
        if (IS_DEBUG) {
            Log.e(TAG, s);
        }
    }
}
