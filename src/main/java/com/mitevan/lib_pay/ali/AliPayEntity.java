/*
 * Gson model of the Alipay parameters response: a status code and a parameter string.
 */
package com.mitevan.lib_pay.ali;

public class AliPayEntity {

    int response_code;
    String param_str;

    public int getResponse_code() {
        return response_code;
    }

    public String getParam_str() {
        return param_str;
    }
}
