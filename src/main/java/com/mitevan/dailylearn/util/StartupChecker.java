package com.mitevan.dailylearn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the splash screen whether the app can load its start-up data: a network must be up.
 */
public class StartupChecker {

    private Context context;

    public StartupChecker(Context context) {
        this.context = context;
    }

    public boolean isReady() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
