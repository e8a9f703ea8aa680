/*
 * Sends the login module's server calls. Each method picks an endpoint, usually passes it through
 * LoginParamBuilder.finalUrl to add the shared query parameters, and hands it to the inherited
 * asyncRequest (URL only) or postRequest (URL plus a field map). Each call also passes a tag
 * string that is distinct for each method. Callers build the field maps with LoginParamBuilder,
 * and the second constructor forwards a RequestCallback to Request.
 */
package com.mitevan.lib_login.volley;

import android.content.Context;
import android.net.Uri;

import com.mitevan.lib_basic.volley.Request;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.model.business.LoginModel;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends Request implements LoginApiConstants {

    public static final String RESPONSE_CODE = "response_code";
    /**
     * Tag passed by getGiftCourse. Unlike the other tags, which are inline literals, it is a
     * public constant.
     */
    public static final String ESTABLISH_COURSE = "establishCourse";
    private Context mContext;

    public LoginRequest(final Context context) {
        super(context);
        mContext = context;
    }

    public LoginRequest(final Context context, RequestCallback onResponseListener) {
        super(context, onResponseListener);
        mContext = context;
    }

    public void isUserExists(String phoneNum) {
        // finalUrl always leaves a query string here, so user_name can be appended with '&'. The
        // phone number is appended as given.
        String url = LoginParamBuilder.finalUrl(isUserExists) + "&user_name=" + phoneNum;
        asyncRequest(url, "is_user_exists", "object");
    }

    public void userLogout() {
        postRequest(LoginParamBuilder.finalUrl(userLogout),
                new HashMap<>(), "user_logout", "object");
    }

    public void getSmsCode(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(getSmsCode), params, "sms_code", "object");
    }

    public void authHandle(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(authHandle), params, "auth_handle", "object");
    }

    public void resetPassword(String username) {
        // Skips finalUrl, so none of the shared parameters are added. resetPassUri already has a
        // query, so '&' continues it, and Uri.encode escapes the username.
        asyncRequest(resetPassUri + "&username=" + Uri.encode(username), "resetPassword", "object");
    }

    public void login(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(userLogin), params, "login", "object");
    }

    public void checkSmsCode(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(checkSmsCode), params, "check_sms_code", "object");
    }

    public void forgetPwd(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(forgetPwd), params, "forget_password", "object");
    }

    public void changeUserInfo(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(changeUserInfo), params, "change_userinfo", "object");
    }

    public void changePwd(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(changePwd), params, "change_password", "object");
    }

    public void register(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(userRegister), params, "register", "object");
    }

    /**
     * socialLogin, weiboLogin and weixinLogin post to the same userLogin endpoint and differ only
     * in the tag they pass.
     */
    public void socialLogin(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(userLogin), params, "social_login", "object");
    }

    public void weiboLogin(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(userLogin), params, "weibo_login", "object");
    }

    public void weixinLogin(Map<String, String> params) {
        postRequest(LoginParamBuilder.finalUrl(userLogin), params, "weixin_login", "object");
    }

    public void getExamList() {
        // The path segment is the app type, so each app type reaches its own get_exams endpoint.
        // For example, type 'abc' gives '.../abc/get_exams' before finalUrl adds the parameters.
        String url = "http://api.service.example/" + LoginModel.mAppType + "/get_exams";
        asyncRequest(LoginParamBuilder.finalUrl(url), "examList", "object");
    }

    public void setExam(String examId) {
        String url = "http://api.service.example/" + LoginModel.mAppType + "/set_exam";
        postRequest(LoginParamBuilder.finalUrl(url),
                LoginParamBuilder.setExam(examId), "set_exam", "object");
    }

    public void isUserMerged() {
        asyncRequest(LoginParamBuilder.finalUrl(isUserMerged), "is_user_merged", "object");
    }

    /**
     * The token is sent in a password_token field built here rather than by LoginParamBuilder.
     */
    public void getUserInfo(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("password_token", token);
        postRequest(LoginParamBuilder.finalUrl(getUserInfo), params, "get_user_info", "object");
    }

    public void mergeAccount(String sourceUserId, String sourceUserToken,
                             String targetUserId, String targetUserToken) {
        // Both users' ids and tokens travel in the query string after the shared parameters, and
        // nothing is posted in a body.
        String url = LoginParamBuilder.finalUrl(mergeAccount) + "&source_user_id=" + sourceUserId
                + "&source_user_token=" + sourceUserToken + "&target_user_id=" + targetUserId
                + "&target_user_token=" + targetUserToken;
        asyncRequest(url, "merge_user", "object");
    }

    public void getGiftCourse(int pid) {
        Map<String, String> params = new HashMap<>();
        // pid is sent as course_id in its decimal string form; for example, 17 becomes '17'.
        params.put("course_id", String.valueOf(pid));
        postRequest(LoginParamBuilder.finalUrl(establishCourse),
                params, ESTABLISH_COURSE, "object");
    }
}
