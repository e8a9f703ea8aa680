/*
 * Screens that check it treat response_code 1 as success, as RegisterSmsCodeActivity does before
 * storing the login.
 */
package com.mitevan.lib_login.model.netdata;

/**
 * Reply of the login and register calls.
 */
public class LoginResponseModel {

    int response_code;
    String response_msg;
    UserInfoModel user;
    UserExamInfoModel exam_info;

    public int getResponse_code() {
        return response_code;
    }

    public String getResponse_msg() {
        return response_msg;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public UserExamInfoModel getExam_info() {
        return exam_info;
    }
}
