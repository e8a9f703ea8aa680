/*
 * Stand-in for the WeChat Pay wrapper (no PayReq is sent to WeChat here).
 * It starts no payment and always reports the order as unpaid.
 */
package com.mitevan.lib_pay.weixin;

import android.content.Context;

import com.mitevan.lib_pay.PayListener;
import com.mitevan.lib_pay.PayModel;

public class WeiXinPay {

    public static void pay(Context context, WeiXinPayEntity entity, PayListener listener) {
        listener.isPaySuccess(false, PayModel.mOrderID);
    }
}
