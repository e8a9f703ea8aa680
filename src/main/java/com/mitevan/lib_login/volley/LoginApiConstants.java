/*
 * Holds the login module's server endpoint URLs as interface constants. LoginParamBuilder and
 * LoginRequest implement this interface, so they can refer to each URL by its bare name.
 */
package com.mitevan.lib_login.volley;

import com.mitevan.lib_basic.volley.ApiConstants;

/**
 * Fields declared in an interface are implicitly public static final. Every URL here except
 * resetPassUri has no query string, so finalUrl starts one with '?'. resetPassUri already carries
 * app=daily, and LoginRequest appends to it directly without calling finalUrl.
 */
public interface LoginApiConstants extends ApiConstants {

    // 服务器当前时间
    String serverCurrentTime = "http://api.service.example/common/server_current_time";

    // 判断用户名存在与否
    String isUserExists = "http://api.service.example/common/is_user_exists";

    // 用户登出
    String userLogout = "http://api.service.example/common/user_logout";

    // 注册
    String userRegister = "http://api.service.example/common/user_register";

    // 登录
    String userLogin = "http://api.service.example/common/user_login";

    // 获取短信验证码
    String getSmsCode = "http://api.service.example/common/gen_mobile_token";

    // 检验手机验证码
    String checkSmsCode = "http://api.service.example/common/validate_mobile_token";

    // 忘记密码
    String forgetPwd = "http://api.service.example/common/reset_password";

    // 忘记密码，发送邮件
    String resetPassUri = "http://edu.service.example/api/sendmail/mail.php?app=daily";

    // 修改用户信息
    String changeUserInfo = "http://api.service.example/common/user_info_update";

    // 修改密码
    String changePwd = "http://api.service.example/common/user_pswd_update";

    // 授权处理
    String authHandle = "http://api.service.example/common/auth_handle";

    // 判断用户是否已合并
    String isUserMerged = "http://api.service.example/common/is_user_merged";

    // 获取用户信息
    String getUserInfo = "http://api.service.example/common/get_user_info";

    // 用户合并
    String mergeAccount = "http://api.service.example/common/merge_user";

    // 领取课程
    String establishCourse = "http://api.service.example/course/establish_course";
}
