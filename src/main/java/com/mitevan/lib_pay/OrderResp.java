/*
 * Gson model of the order-generation response; PayModel treats response_code 1 as success and
 * reads order_num.
 */
package com.mitevan.lib_pay;

public class OrderResp {
    int response_code;
    int order_num;
    boolean is_free;

    public int getResponse_code() {
        return response_code;
    }

    public int getOrder_num() {
        return order_num;
    }

    public boolean is_free() {
        return is_free;
    }
}
