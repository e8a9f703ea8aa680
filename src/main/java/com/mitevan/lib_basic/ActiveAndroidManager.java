/*
 * Switches the ActiveAndroid database to the given name, disposing the earlier one first;
 * db_initialize records whether initialize has run, so the first call skips dispose.
 */
package com.mitevan.lib_basic;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

/**
 * intro:ActiveAndroid管理工具
 */
public class ActiveAndroidManager {

    public static boolean db_initialize = false;

    public static void setDatabase(String name, Context c) {
        if (db_initialize) {
            ActiveAndroid.dispose();
        }
        Configuration.Builder configurationBuilder = new Configuration.Builder(c);
        configurationBuilder.setDatabaseName(name);
        ActiveAndroid.initialize(configurationBuilder.create());
        db_initialize = true;
    }
}
