/*
 * Gson model of a reply saying whether the user is merged, plus its result code.
 */
package com.mitevan.lib_login.model.netdata;

public class IsUserMergedResp {

    boolean is_merged;
    int response_code;

    public int getResponse_code() {
        return response_code;
    }

    public boolean is_merged() {
        return is_merged;
    }
}
