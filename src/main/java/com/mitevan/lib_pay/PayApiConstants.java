/*
 * Endpoint URLs for the payment service, inherited by PayRequest through this interface along with
 * ApiConstants; each one is passed through LoginParamBuilder.finalUrl before a request is sent.
 */
package com.mitevan.lib_pay;

import com.mitevan.lib_basic.volley.ApiConstants;

/**
 * 支付接口
 */

public interface PayApiConstants extends ApiConstants {
    String getWXPayUrl = "https://api.pay.example/payment/get_wxpay_params"; // 微信支付参数接口
    String getAliPayUrl = "https://api.pay.example/payment/get_alipay_params"; // 支付宝支付参数接口
    String orderStatus = "https://api.pay.example/payment/get_order_status"; // 订单状态查询接口
    String genOrder = "https://api.pay.example/payment/gen_order"; // 订单生成接口
    String orderCanPay = "https://api.pay.example/payment/order_can_pay"; // 订单是否可支付查询接口
}
