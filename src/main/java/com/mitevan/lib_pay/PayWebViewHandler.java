/*
 * Bridge exposed to WebView JavaScript. The page calls webToAndroid with JSON naming payType and
 * orderID, which starts the matching PayModel flow using the stored activity and listener and then
 * logs a Umeng event. Input that is not valid JSON is dropped without any callback.
 */
package com.mitevan.lib_pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.mitevan.lib_basic.UmengManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页交互
 */
public class PayWebViewHandler {

    private Activity mActivity;
    private PayListener mPayListener;

    /**
     * 构造函数
     */
    public PayWebViewHandler(Activity activity, PayListener payListener) {
        mActivity = activity;
        mPayListener = payListener;
    }

    /**
     * The annotation makes this callable from page script; WebView calls it on its own bridge
     * thread, not the UI thread.
     */
    @JavascriptInterface
    public void webToAndroid(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString defaults to "", so missing keys don't throw; an unrecognised payType
            // starts no payment.
            String payType = jsonObject.optString("payType", "");
            String orderID = jsonObject.optString("orderID", "");
            // Set before the pay call, which sets it again to the same value.
            PayModel.mOrderID = orderID;
            if (payType.equals("wxPay")) {
                new PayModel(mActivity).wxPay(orderID, mPayListener);
            } else if (payType.equals("aliPay")) {
                new PayModel(mActivity).aliPay(orderID, mPayListener);
            }
            Map<String, String> map = new HashMap<>();
            map.put("Action", "Click");
            // Logged for every parsed message, whether or not a payment started.
            UmengManager.onEvent(mActivity, "EnterCourse", map);
        } catch (JSONException ignored) {

        }
    }
}
