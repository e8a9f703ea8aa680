/*
 * Stand-in for the Alipay payment wrapper (the Alipay SDK's PayTask is not available here).
 * It starts no payment and always reports the order as unpaid.
 */
package com.mitevan.lib_pay.ali;

import android.app.Activity;

import com.mitevan.lib_pay.PayListener;
import com.mitevan.lib_pay.PayModel;

public class AliPay {

    public static void pay(String paramStr, Activity activity, PayListener listener) {
        listener.isPaySuccess(false, PayModel.mOrderID);
    }
}
