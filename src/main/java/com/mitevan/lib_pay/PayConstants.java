/*
 * Payment-flow constant: result code 200 marking a successful payment.
 */
package com.mitevan.lib_pay;

/**
 * 支付流程常量接口
 */

public interface PayConstants {
    int RESULT_PAY_SUCCESS = 200;
}
