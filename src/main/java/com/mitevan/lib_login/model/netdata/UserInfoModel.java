/*
 * Built from JSON by GsonManager, as in MergeUserAccountActivity, so field names double as JSON
 * keys. Only sno, avatar, mobile number, password token and the interview flag have setters. These
 * are the values local code may change after parsing; the rest stay as received.
 */
package com.mitevan.lib_login.model.netdata;

/**
 * The signed-in user as the server sends it and as it is cached (UserDAO, "user" pref).
 */
public class UserInfoModel {

    String user_id;
    String user_token;
    /**
     * If unset, sno stays 0, and the profile screen prints it as is.
     */
    long sno;
    String nickname;
    String avatar;
    String mobile_num;
    String mail;
    /**
     * weibo and weixin hold the linked third-party id; the profile screen treats null or empty as
     * unbound.
     */
    String weibo;
    String weixin;
    String qq;
    String password_token;
    boolean password_changed;
    boolean enable_interview;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public long getSno() {
        return sno;
    }

    public void setSno(long sno) {
        this.sno = sno;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile_num() {
        return mobile_num;
    }

    public void setMobile_num(String mobile_num) {
        this.mobile_num = mobile_num;
    }

    public String getMail() {
        return mail;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getQq() {
        return qq;
    }

    public String getPasswordToken() {
        return password_token;
    }

    public void setPasswordToken(String password_token) {
        this.password_token = password_token;
    }

    public boolean isPasswordChanged() {
        return password_changed;
    }

    public boolean isEnable_interview() {
        return enable_interview;
    }

    public void setEnable_interview(boolean enable_interview) {
        this.enable_interview = enable_interview;
    }
}
