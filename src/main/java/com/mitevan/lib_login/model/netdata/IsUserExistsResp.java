/*
 * Reply of the user-exists check: a status code and whether the account exists.
 */
package com.mitevan.lib_login.model.netdata;

public class IsUserExistsResp {

    int response_code;
    boolean user_exists;

    public int getResponse_code() {
        return response_code;
    }

    public boolean isUser_exists() {
        return user_exists;
    }
}
