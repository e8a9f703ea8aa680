// Stands in for the Parse Android SDK's PushService (the served versions lack
// setDefaultPushCallback): remembers the activity class that pushes would open.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

    static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
