/*
 * Keeps a device ID in its own preferences file. sync loads it into a static field; on first run
 * it generates a random UUID, strips the dashes to leave 32 hex characters and saves it with
 * apply. getID returns the cached value.
 */
package com.mitevan.lib_basic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：首次同步时生成并保存，之后一直沿用
 */
public class OpenUDIDManager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String KEY = "openudid";

    private static String sOpenUDID;

    public static void sync(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sOpenUDID = sp.getString(KEY, null);
        if (sOpenUDID == null) {
            sOpenUDID = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, sOpenUDID).apply();
        }
    }

    /**
     * sync 之前为 null
     */
    public static String getID() {
        return sOpenUDID;
    }
}
