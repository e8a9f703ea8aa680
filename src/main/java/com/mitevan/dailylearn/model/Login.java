/*
 * Encrypts login text with a key stream taken from an MD5 hex digest, and signs a user in through
 * Weibo. AuthListener receives the OAuth result, stores the Weibo user id in the shared uid field
 * and asks the Weibo users API for the profile, whose reply goes to mListener. mListener turns
 * that profile into third-party registration parameters and posts them to the app's server through
 * DailyLearnApi. uid must be set before mListener runs, which the order of steps in onComplete
 * provides.
 */
package com.mitevan.dailylearn.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.mitevan.dailylearn.AppGlobals;
import com.mitevan.dailylearn.activity.LoginActivity;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 登录方法集合
 */
public class Login {
    /**
     * Context for toasts, the progress indicator and the API request; it is also passed as the
     * request's listener, so the server reply goes to LoginActivity.
     */
    private LoginActivity activity;
    /**
     * Weibo user id written by AuthListener.onComplete and read later by mListener when it builds
     * the request; it stays 0 until a valid token arrives.
     */
    private long uid;

    public Login(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 对登录信息进行加密
     *
     * @param plainText 待加密文本
     * @param password  密码
     * @return 加密后的字符串
     */
    public static String encrypt(String plainText, String password) {
        try {
            // password must be non-null, since getBytes is called on it; its bytes use the
            // platform default charset.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(password.getBytes());
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0f gives only 31
            // hex digits; the loop pads it back to 32.
            String keyString = new BigInteger(1, md.digest()).toString(16);
            while (keyString.length() < 32) {
                keyString = "0" + keyString;
            }
            int plainTextLen = plainText.length();
            int keyStringLen = keyString.length();
            int key_Index = 0;
            StringBuilder keyBuilder = new StringBuilder();
            // Repeats the 32-character key to the plaintext length: for a 40-character plaintext,
            // key positions 0 to 31 are used, then 0 to 7 again.
            for (int p = 0; p < plainTextLen; p++) {
                if (key_Index == keyStringLen)
                    key_Index = 0;
                keyBuilder.append(keyString.charAt(key_Index++));
            }
            keyString = keyBuilder.toString();
            String cipherText = "";
            for (int p = 0; p < plainTextLen; p++) {
                char chartemp2 = plainText.charAt(p);
                char chartemp3 = keyString.charAt(p);
                // Example: plaintext code 250 plus key character f (102) is 352, which the modulo
                // reduces to 96; key characters are hex digits, so the key addend is at most 102.
                int adder = chartemp2 + chartemp3;
                if (adder >= 256)
                    adder = adder % 256;
                char chartemp4 = (char) adder;
                cipherText = cipherText + Character.toString(chartemp4);
            }
            try {
                // Every character is now below 256, so ISO-8859-1 maps each one to exactly one
                // byte; Base64.DEFAULT inserts line breaks into long output.
                return Base64.encodeToString(
                        cipherText.getBytes("ISO-8859-1"), Base64.DEFAULT
                );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
        }
        // Reached only after one of the exceptions above was caught, so callers get an empty
        // string on failure.
        return "";
    }

    /**
     * 微博认证
     */
    public class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // An invalid or expired session goes to the else branch instead of fetching the
            // profile.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                DateUtils.showProgress(activity);
                UsersAPI mUsersAPI = new UsersAPI(mAccessToken);
                // Kept in the field rather than a local so mListener, which runs later, can send
                // it as the social id.
                uid = Long.parseLong(mAccessToken.getUid());
                mUsersAPI.show(uid, mListener);
            } else {
                // Shows the bundle's code value, or an empty text when that key is absent.
                String code = values.getString("code", "");
                Toast.makeText(activity, code, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(activity, e.getMessage(),
                    Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty response is dropped with no message.
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                if (user != null) {
                    // A new API object per login, with the activity as both context and listener.
                    DailyLearnApi dailyLearnApi = new DailyLearnApi(activity, activity);
                    Map<String, String> post = ApiRequests.buildThirdPartyInfoParams(
                            "regBySocial",
                            "weibo",
                            String.valueOf(uid),
                            user.screen_name,
                            "android",
                            user.profile_image_url
                    );
                    dailyLearnApi.loginBySocial(post);

                    // Records which provider produced this login; requestCompleted handlers read
                    // the same global key for every provider.
                    AppGlobals.wxAppId = "weibo";
                } else {
                    Toast.makeText(activity, "用户信息为空",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The progress indicator shown in AuthListener is dismissed only on this error path.
            DateUtils.dismissProgress();
            // Uses the parsed error details when the message is Weibo error JSON, otherwise the
            // raw message.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(activity,
                    info != null ? info.toString() : e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    };

}
