/*
 * Read-only reply with a status code and a jump URL; it has no setters.
 */
package com.mitevan.dailylearn.netdata;

public class GradeCourseResp {

    int response_code;
    String jump_url;

    public int getResponse_code() {
        return response_code;
    }

    public String getJump_url() {
        return jump_url;
    }
}
