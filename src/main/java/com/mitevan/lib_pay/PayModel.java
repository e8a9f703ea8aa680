/*
 * Starts a WeChat or Alipay payment, either for an existing order ID or by first generating an
 * order from a ProductEntity. Each entry point stores the listener (and the order ID, where one is
 * given) in static fields, shows the progress dialog and sends a PayRequest with this object as
 * its callback. requestCompleted dispatches on the request tag: the generate-order tags chain into
 * the pay-parameters request with the new order number, and that response hands off to WeiXinPay
 * or AliPay. Every failure path reports false with the current static order ID and closes the
 * dialog.
 */
package com.mitevan.lib_pay;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.bean.LibBasicConfig;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_pay.ali.AliPay;
import com.mitevan.lib_pay.ali.AliPayEntity;
import com.mitevan.lib_pay.weixin.WeiXinPay;
import com.mitevan.lib_pay.weixin.WeiXinPayEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付
 */

public class PayModel implements RequestCallback {
    private Context mContext;
    /**
     * Static, so it is shared by all PayModel instances; each pay call overwrites it and the most
     * recent caller gets the result.
     */
    public static PayListener mPayListener;// 支付结果监听器
    /**
     * Set by the order-ID entry points, replaced by the server-generated number in one-tap flows,
     * and also written by PayWebViewHandler; every failure callback reports it.
     */
    public static String mOrderID; //订单号

    /**
     * @param context 上下文
     */
    public PayModel(Context context) {
        mContext = context;
    }

    /**
     * 获取微信支付的 AppId
     *
     * @return wechat_appid
     */
    public static String getAppWXAppId() {
        return LibBasicConfig.weixinAppId;
    }


    /**
     * 支付宝支付
     *
     * @param orderID     订单id
     * @param payListener 支付监听器
     */
    public void aliPay(String orderID, PayListener payListener) {
        mPayListener = payListener;
        mOrderID = orderID;
        ProgressDialogManager.showProgressDialog(mContext);
        new PayRequest(mContext, this).getAliPayUrl(orderID);
    }

    /**
     * 一键支付支付宝
     *
     * @param productEntity product
     * @param payListener   listener
     */
    public void aliPay(ProductEntity productEntity, PayListener payListener) {
        // mOrderID keeps its earlier value until gen_order_ali succeeds, so a failure before then
        // reports that earlier ID, or null if none was ever set.
        mPayListener = payListener;
        ProgressDialogManager.showProgressDialog(mContext);
        new PayRequest(mContext, this).genOrderByAli(productEntity);
    }


    /**
     * 微信支付
     *
     * @param orderID     订单id
     * @param payListener 支付监听器
     */
    public void wxPay(String orderID, PayListener payListener) {
        mPayListener = payListener;
        mOrderID = orderID;
        ProgressDialogManager.showProgressDialog(mContext);
        new PayRequest(mContext, this).getWeiXinPayEntity(orderID);
    }

    /**
     * 一键支付微信
     *
     * @param productEntity product
     * @param payListener   listener
     */
    public void wxPay(ProductEntity productEntity, PayListener payListener) {
        mPayListener = payListener;
        ProgressDialogManager.showProgressDialog(mContext);
        new PayRequest(mContext, this).genOrderByWx(productEntity);
    }


    @Override
    public void requestCompleted(JSONObject response, String tag) {

        // 回调回来的 response 为空和 tag 为 null 的情况下
        if (response == null || tag == null) {
            // Closed only after notifying, so the listener runs while the dialog is still showing.
            mPayListener.isPaySuccess(false, mOrderID);
            ProgressDialogManager.closeProgressDialog();
            return;
        }

        // Tags match those PayRequest sends: "wxPay", "aliPay", "gen_order_ali" and
        // "gen_order_wx"; any other tag gets no callback here.
        if ("wxPay".equals(tag)) {
            // 微信支付
            WeiXinPayEntity weiXinPayEntity = GsonManager.getModel(response.toString(), WeiXinPayEntity.class);
            // response_code 1 means success; a null result from parsing also counts as failure.
            if (weiXinPayEntity == null || weiXinPayEntity.getResponse_code() != 1) {
                // 支付失败 回调函数返回错误信息
                mPayListener.isPaySuccess(false, mOrderID);
            } else {
                // 进行微信支付
                WeiXinPay.pay(mContext, weiXinPayEntity, mPayListener);
            }
            // Closed on both branches, right after the hand-off to WeChat.
            ProgressDialogManager.closeProgressDialog();
        } else if ("aliPay".equals(tag)) {
            // 支付宝支付
            AliPayEntity aliPayEntity = GsonManager.getModel(response, AliPayEntity.class);

            if (aliPayEntity.getResponse_code() == 1) {
                // 进行支付宝支付
                String paramStr = aliPayEntity.getParam_str();
                // The cast requires mContext to be an Activity; a plain Context throws
                // ClassCastException here.
                AliPay.pay(paramStr, (Activity) mContext, mPayListener);
            } else {
                // 支付失败 回调函数返回错误信息
                mPayListener.isPaySuccess(false, mOrderID);
            }
            ProgressDialogManager.closeProgressDialog();
        } else if ("gen_order_ali".equals(tag)) {
            // 支付宝一键支付
            OrderResp orderResp = GsonManager.getModel(response, OrderResp.class);

            if (orderResp.getResponse_code() == 1) {
                // order_num is an int and becomes the next request's order_id, e.g. 1024 → "1024"
                // → "&order_id=1024".
                mOrderID = String.valueOf(orderResp.getOrder_num());
                // The dialog is left open: this request reuses this object as its callback, so its
                // response comes back through the "aliPay" branch, which closes the dialog.
                new PayRequest(mContext, this).getAliPayUrl(mOrderID);
            } else {
                // No further request follows, so the dialog is closed here.
                mPayListener.isPaySuccess(false, mOrderID);
                ProgressDialogManager.closeProgressDialog();
            }


        } else if ("gen_order_wx".equals(tag)) {
            // 微信一键支付
            OrderResp orderResp = GsonManager.getModel(response, OrderResp.class);

            if (orderResp.getResponse_code() == 1) {
                mOrderID = String.valueOf(orderResp.getOrder_num());
                // Like the Alipay chain, the WeChat parameters response arrives under "wxPay",
                // which closes the dialog.
                new PayRequest(mContext, this).getWeiXinPayEntity(mOrderID);
            } else {
                mPayListener.isPaySuccess(false, mOrderID);
                ProgressDialogManager.closeProgressDialog();
            }

        }
    }

    /**
     * Any array response, whatever its tag, is reported as a failure.
     */
    @Override
    public void requestCompleted(JSONArray response, String tag) {
        // 回调回来的 response 为数组的情况下
        mPayListener.isPaySuccess(false, mOrderID);
        ProgressDialogManager.closeProgressDialog();
    }

    /**
     * Network or server errors on any step, including order generation, end with a false result
     * and a closed dialog.
     */
    @Override
    public void requestEndedWithError(VolleyError error, String tag) {
        // 数据交互异常 也回调函数返回数据
        mPayListener.isPaySuccess(false, mOrderID);
        ProgressDialogManager.closeProgressDialog();
    }
}
