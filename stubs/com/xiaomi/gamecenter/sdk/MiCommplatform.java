// Stands in for the Xiaomi game-center SDK's MiCommplatform (not served): no Xiaomi account or
// payment can be had here, so a login answers "cancelled" (-12) and a payment answers
// "cancelled" (-18004); nothing is ever paid.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {

    private static MiCommplatform instance;

    MiAppInfo appInfo;

    public static synchronized void Init(Context context, MiAppInfo appInfo) {
        getInstance().appInfo = appInfo;
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(-12, null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(-18004);
    }
}
