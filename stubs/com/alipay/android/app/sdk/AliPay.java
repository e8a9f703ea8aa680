// Stands in for the old Alipay SDK's AliPay (com.alipay.android.app.sdk; the served Alipay SDK has
// only the newer PayTask): no payment can be made here, so every payment answers "cancelled by
// the user" (resultStatus 6001), which the callers treat as not paid.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
