/*
 * Gson model of an exam-set reply: a result code and a long sno value.
 */
package com.mitevan.lib_login.model.netdata;

public class ExamSetResp {
    int response_code;
    long sno;

    public int getResponse_code() {
        return response_code;
    }

    public long getSno() {
        return sno;
    }
}
