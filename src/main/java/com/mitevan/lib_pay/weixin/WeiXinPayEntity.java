package com.mitevan.lib_pay.weixin;

/**
 * WeChat pay parameter reply; only response_code is read (WeiXinPay starts no payment).
 */
public class WeiXinPayEntity {

    int response_code;

    public int getResponse_code() {
        return response_code;
    }
}
