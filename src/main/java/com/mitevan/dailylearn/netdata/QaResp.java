/*
 * Holds a reply's response_code and one content string, readable only through getters.
 */
package com.mitevan.dailylearn.netdata;

public class QaResp {

    int response_code;
    String content;

    public int getResponse_code() {
        return response_code;
    }

    public String getContent() {
        return content;
    }
}
