/*
 * Builds the parts of login requests: URLs that carry a shared set of query parameters, and small
 * maps of form fields. The URL helpers read the app type, version, user id, token and cid from
 * LoginModel's static state, and the device id from OpenUDIDManager, at the moment they are
 * called. A URL built before login therefore carries different user fields from one built after
 * it. Each map helper returns a new HashMap, which LoginRequest hands to postRequest.
 */
package com.mitevan.lib_login.volley;

import com.mitevan.lib_basic.OpenUDIDManager;
import com.mitevan.lib_login.model.business.LoginModel;

import java.util.HashMap;
import java.util.Map;

public class LoginParamBuilder implements LoginApiConstants {

    /*
     * Get、加入公参
     */
    public static String finalUrl(String url) {
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty URL yields an empty string rather than a URL holding only the shared
        // parameters.
        if (url == null || url.length() == 0) {
            return "";
        }
        // Picks the separator. After a trailing '?' the fields follow it directly, after an
        // existing query they are joined with '&', and otherwise a new query is opened with '?'.
        // For example, 'x?' gives 'x?terminal_type=android_phone&...', 'x?a=1' gives
        // 'x?a=1&terminal_type=...' and 'x' gives 'x?terminal_type=...'.
        if (url.contains("?")) {
            try {
                if ("?".equals(url.substring(url.length() - 1))) {
                    // uuid falls back to an empty string when OpenUDIDManager returns no id. The
                    // timestamp is read on each call, so URLs built at different times differ.
                    stringBuilder.append(url)
                            .append("terminal_type=android_phone")
                            .append("&app_type=").append(LoginModel.mAppType)
                            .append("&app_version=").append(LoginModel.mAppVersion)
                            .append("&uuid=").append(null == OpenUDIDManager.getID() ? "" : OpenUDIDManager.getID())
                            .append("&user_id=").append(LoginModel.getUserId())
                            .append("&user_token=").append(LoginModel.getUserToken())
                            .append("&timestamp=").append(System.currentTimeMillis())
                            .append("&cid=").append(LoginModel.mCid);
                } else {
                    stringBuilder.append(url)
                            .append("&terminal_type=android_phone")
                            .append("&app_type=").append(LoginModel.mAppType)
                            .append("&app_version=").append(LoginModel.mAppVersion)
                            .append("&uuid=").append(null == OpenUDIDManager.getID() ? "" : OpenUDIDManager.getID())
                            .append("&user_id=").append(LoginModel.getUserId())
                            .append("&user_token=").append(LoginModel.getUserToken())
                            .append("&timestamp=").append(System.currentTimeMillis())
                            .append("&cid=").append(LoginModel.mCid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            stringBuilder.append(url)
                    .append("?terminal_type=android_phone")
                    .append("&app_type=").append(LoginModel.mAppType)
                    .append("&app_version=").append(LoginModel.mAppVersion)
                    .append("&uuid=").append(null == OpenUDIDManager.getID() ? "" : OpenUDIDManager.getID())
                    .append("&user_id=").append(LoginModel.getUserId())
                    .append("&user_token=").append(LoginModel.getUserToken())
                    .append("&timestamp=").append(System.currentTimeMillis())
                    .append("&cid=").append(LoginModel.mCid);
        }
        // A non-empty input always ends up with a query string, which lets callers append more
        // '&name=value' pairs straight onto the result.
        return stringBuilder.toString();
    }

    /**
     * 推广页跳转加入公参
     */
    public static String getPromoteSkipUrl(String url) {

        StringBuilder stringBuilder = new StringBuilder();
        // Unlike finalUrl, this adds no cid and has only two cases. Any '?' in the URL means the
        // fields are joined with '&'; otherwise a new query starts with '?'.
        if (url.contains("?")) {
            stringBuilder.append(url)
                    .append("&terminal_type=android_phone")
                    .append("&app_type=").append(LoginModel.mAppType)
                    .append("&app_version=").append(LoginModel.mAppVersion)
                    .append("&uuid=").append(null == OpenUDIDManager.getID() ? "" : OpenUDIDManager.getID())
                    .append("&user_id=").append(LoginModel.getUserId())
                    .append("&user_token=").append(LoginModel.getUserToken())
                    .append("&timestamp=").append(System.currentTimeMillis());
        } else {
            stringBuilder.append(url)
                    .append("?terminal_type=android_phone")
                    .append("&app_type=").append(LoginModel.mAppType)
                    .append("&app_version=").append(LoginModel.mAppVersion)
                    .append("&uuid=").append(null == OpenUDIDManager.getID() ? "" : OpenUDIDManager.getID())
                    .append("&user_id=").append(LoginModel.getUserId())
                    .append("&user_token=").append(LoginModel.getUserToken())
                    .append("&timestamp=").append(System.currentTimeMillis());
        }
        return stringBuilder.toString();
    }

    /**
     * Form fields for the SMS code request. voiceCodeParams sends the same two fields plus one
     * more.
     */
    public static Map<String, String> phoneNumParams(String phoneNum, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_num", phoneNum);
        params.put("action", action);
        return params;
    }

    public static Map<String, String> voiceCodeParams(String phoneNum, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_num", phoneNum);
        params.put("action", action);
        // This extra voice field is the only difference from phoneNumParams.
        params.put("voice", "1");
        return params;
    }

    public static Map<String, String> authHandle(String authType, String handleType, String authId, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("auth_type", authType);
        params.put("handle_type", handleType);
        params.put("auth_id", authId);
        params.put("password", password);
        return params;
    }

    /**
     * Both mobile_token and password keys are always present, even when an argument is null,
     * because HashMap stores null values.
     */
    public static Map<String, String> loginParams(String loginType, String loginId, String mobileToken, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", loginType);
        params.put("login_id", loginId);
        params.put("mobile_token", mobileToken);
        params.put("password", password);
        return params;
    }

    public static Map<String, String> checkSmsCodeParams(String phoneNum, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_num", phoneNum);
        // The SMS code goes under mobile_token, the same key that loginParams uses for its
        // mobileToken argument.
        params.put("mobile_token", smsCode);
        return params;
    }

    public static Map<String, String> forgetPwd(String phoneNum, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_num", phoneNum);
        params.put("password", password);
        return params;
    }

    public static Map<String, String> changeUserInfo(String infoType, String infoValue) {
        Map<String, String> params = new HashMap<>();
        params.put("info_type", infoType);
        params.put("info_value", infoValue);
        return params;
    }

    public static Map<String, String> changePwd(String prePwd, String newPwd) {
        Map<String, String> params = new HashMap<>();
        // Keys are old_pswd and new_pswd, not the password key the other builders use.
        params.put("old_pswd", prePwd);
        params.put("new_pswd", newPwd);
        return params;
    }

    public static Map<String, String> register(String phoneNum, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_num", phoneNum);
        params.put("password", password);
        return params;
    }

    /**
     * Same as the two-argument register, with serviceCode sent under the key channel.
     */
    public static Map<String, String> register(String phoneNum, String password, String serviceCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_num", phoneNum);
        params.put("password", password);
        params.put("channel", serviceCode);
        return params;
    }

    public static String upyunInterviewVideoPath() {
        // Reads user_id from the preferences only when logged in; otherwise the id is empty. A
        // logged-out user gets '/dp/avatar/.jpg', and logged-in user 42 gets '/dp/avatar/42.jpg'.
        String userId = LoginModel.isLogin() ? LoginModel.mSharedPreferences.getString("user_id", "") : "";
        return "/dp/avatar/" + userId + ".jpg";
    }

    /**
     * 社交登录
     */
    public static Map<String, String> socialLoginParams(String loginType, String loginId, String nickname, String password, String avatar) {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", loginType);
        params.put("login_id", loginId);
        params.put("nickname", nickname);
        params.put("password", password);
        params.put("avatar", avatar);
        return params;
    }

    /**
     * 社交登录
     */
    public static Map<String, String> socialLoginParams(String loginType, String loginId, String nickname, String password, String avatar, String channel) {
        // Extends the five-argument version with a channel field.
        Map<String, String> params = new HashMap<>();
        params.put("login_type", loginType);
        params.put("login_id", loginId);
        params.put("nickname", nickname);
        params.put("password", password);
        params.put("avatar", avatar);
        params.put("channel", channel);
        return params;
    }

    /**
     * Single-field body that LoginRequest.setExam posts to the app-specific set_exam URL.
     */
    public static Map<String, String> setExam(String examId) {
        Map<String, String> params = new HashMap<>();
        params.put("exam_id", examId);
        return params;
    }
}
