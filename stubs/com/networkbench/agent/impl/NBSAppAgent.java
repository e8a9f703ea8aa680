// Stands in for the Tingyun (networkbench) APM agent's NBSAppAgent (not served): keeps the
// licence key and settings in memory; nothing is measured or sent.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    static String licenseKey;
    static boolean locationServiceEnabled;
    static boolean started;

    public static NBSAppAgent setLicenseKey(String key) {
        licenseKey = key;
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        locationServiceEnabled = enabled;
        return this;
    }

    public void start(Context context) {
        started = true;
    }
}
