// Stands in for the Parse Android SDK's Parse (not served with the members the code calls):
// keeps the application id and client key in memory; nothing is sent anywhere.
package com.parse;

import android.content.Context;

public class Parse {

    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
