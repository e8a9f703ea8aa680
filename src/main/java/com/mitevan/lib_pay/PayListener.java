/*
 * Callback that receives the payment outcome and the order ID it concerns.
 */
package com.mitevan.lib_pay;

/**
 * 支付状态监听器
 */

public interface PayListener {
    void isPaySuccess(boolean isSuccess, String orderID);
}
