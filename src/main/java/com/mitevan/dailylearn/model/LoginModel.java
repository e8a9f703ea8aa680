/*
 * Starts third-party sign-in through WeChat, Weibo or Renren and hands each fetched profile to the
 * app's server as a social registration request. Every path builds parameters with
 * ApiRequests.buildThirdPartyInfoParams and sends them through the single DailyLearnApi held in
 * request, whose replies come back to this model as its ResponseListener. Each path writes its
 * provider name to AppGlobals.wxAppId, and requestCompleted passes that name with the server
 * response to the LoginFinishListener. The Weibo and Renren paths show a progress indicator, which
 * any non-null reply or a network error dismisses.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.AppGlobals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel implements ResponseListener {

    /**
     * Receives the provider name and server JSON after a loginBySocial reply; when null, replies
     * are still handled but nothing is forwarded.
     */
    private LoginFinishListener mLoginFinishListener;
    private Activity mActivity;
    private DailyLearnApi request;

    public LoginModel(LoginFinishListener loginFinishListener, Activity activity) {
        mActivity = activity;
        mLoginFinishListener = loginFinishListener;
        // Created once with this model as listener, so every social login request reports back to
        // requestCompleted or requestEndedWithError.
        request = new DailyLearnApi(mActivity, this);
    }

    /**
     * appName is whatever AppGlobals.wxAppId holds when the reply is delivered.
     */
    public interface LoginFinishListener {
        public void onLoginFinished(String appName, JSONObject response);
    }

    /**
     * 微信登陆
     */
    public void weixinLogin() {
        // 登录
        AppGlobals.wxApi = WXAPIFactory.createWXAPI(
                mActivity, mActivity.getString(R.string.weixin_appid), true);
        // Registration with the same app id must come before sendReq.
        AppGlobals.wxApi.registerApp(mActivity.getString(R.string.weixin_appid));
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access; per OAuth, the state value comes back unchanged
        // with the result.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_dailylearn";
        // Only starts authorization; weixinLoginResp is the step that turns the received user info
        // into a login request.
        AppGlobals.wxApi.sendReq(req);
    }

    /**
     * 微信登陆处理
     */
    public void weixinLoginResp() {
        // Does nothing until AppGlobals.wxUserInfo holds the WeChat profile; missing fields become
        // empty strings through optString.
        if (AppGlobals.wxUserInfo != null) {
            AppGlobals.wxAppId = "wx";
            // The unionid is sent as the social id.
            Map<String, String> post = ApiRequests.buildThirdPartyInfoParams(
                    "regBySocial",
                    "wx",
                    AppGlobals.wxUserInfo.optString("unionid", ""),
                    AppGlobals.wxUserInfo.optString("nickname", ""),
                    "android",
                    AppGlobals.wxUserInfo.optString("headimgurl", ""));
            request.loginBySocial(post);
            // Cleared after sending so a repeated call cannot post the same profile twice.
            AppGlobals.wxUserInfo = null;
        }
    }

    /**
     * 微博登陆
     */
    public void weiboLogin(LoginButton loginButton) {
        // A new listener per call; its requests go through this model's request object.
        AuthListener mAuthListener = new AuthListener();

        WeiboAuth.AuthInfo mAuthInfo = new WeiboAuth.AuthInfo(
                mActivity,
                mActivity.getString(R.string.weibo_appkey),
                "http://www.sina.com",
                "follow_app_official_microblog");

        // Only configures the button; the authorization result is delivered to mAuthListener.
        loginButton.setWeiboAuthInfo(mAuthInfo, mAuthListener);
        loginButton.setStyle(3);
    }

    /**
     * 人人网登陆
     */
    public void renrenLogin() {
        // final so the login listener below can call getUid and getRennService on it.
        final RennClient rennClient = RennClient.getInstance(mActivity);
        rennClient.init(
                mActivity.getString(R.string.renren_appid),
                mActivity.getString(R.string.renren_appkey),
                mActivity.getString(R.string.renren_secret)
        );
        rennClient.setScope("read_user_album read_user_status");
        rennClient.setTokenType("bearer");
        // The listener has to be set before login at the end of this method, which starts the
        // flow.
        rennClient.setLoginListener(new RennClient.LoginListener() {

            @Override
            public void onLoginSuccess() {
                // 获取人人个人信息
                GetUserParam param = new GetUserParam();
                // Asks for the signed-in user's own profile.
                param.setUserId(rennClient.getUid());

                try {
                    rennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
                        @Override
                        public void onSuccess(RennResponse rennResponse) {
                            try {
                                JSONObject jsonObject = rennResponse.getResponseObject();
                                String screenName = jsonObject.getString("name");
                                String uid = jsonObject.getString("id");
                                // Takes the first avatar URL; a missing key or an empty avatar
                                // array throws JSONException and ends in the error toast.
                                String profile_image_url = jsonObject.getJSONArray("avatar").
                                        getJSONObject(0).getString("url");
                                DateUtils.showProgress(mActivity);
                                // Set before the request, so requestCompleted reports renren.
                                AppGlobals.wxAppId = "renren";
                                Map<String, String> post = ApiRequests.buildThirdPartyInfoParams("regBySocial", "renren", uid,
                                        screenName, "android", profile_image_url);
                                request.loginBySocial(post);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastManager.showToast(mActivity, "登录异常");
                            }
                        }

                        @Override
                        public void onFailed(String errorCode, String message) {
                            ToastManager.showToast(mActivity, "登录异常");
                        }
                    });
                } catch (RennException e) {
                    e.printStackTrace();
                    ToastManager.showToast(mActivity, "登录异常");
                    // Skips the success toast when the profile request could not be sent.
                    return;
                }

                // Shown as soon as the profile request is dispatched, before its result arrives.
                ToastManager.showToast(mActivity, "登录成功");
            }

            @Override
            public void onLoginCanceled() {
                ToastManager.showToast(mActivity, "取消登录");
            }
        });
        rennClient.login(mActivity);
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
    }

    @Override
    public void requestCompleted(JSONObject response, final String tag) {
        if (response != null) {
            // Any non-null reply dismisses progress, whatever its tag, but only loginBySocial
            // replies reach the listener.
            if (tag.equals("loginBySocial") && mLoginFinishListener != null) {
                mLoginFinishListener.onLoginFinished(AppGlobals.wxAppId, response);
            }

            DateUtils.dismissProgress();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // Every network failure from this model's requests gets the same generic message.
        ToastManager.showToast(mActivity, mActivity.getString(R.string.toast_network_error));
        DateUtils.dismissProgress();
    }

    /**
     * 微博认证
     */
    public class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // Same flow as Login.AuthListener, except that the user id is a captured local and the
            // request goes through this model's shared DailyLearnApi.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                DateUtils.showProgress(mActivity);
                UsersAPI mUsersAPI = new UsersAPI(mAccessToken);
                // final so the anonymous listener below can capture it.
                final long uid = Long.parseLong(mAccessToken.getUid());
                mUsersAPI.show(uid, new RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        // An empty response is dropped with no message.
                        if (!TextUtils.isEmpty(response)) {
                            User user = User.parse(response);
                            if (user != null) {
                                Map<String, String> post = ApiRequests.buildThirdPartyInfoParams(
                                        "regBySocial",
                                        "weibo",
                                        String.valueOf(uid),
                                        user.screen_name,
                                        "android",
                                        user.profile_image_url
                                );
                                request.loginBySocial(post);

                                // Set right after sending; requestCompleted reads it when the
                                // reply is delivered.
                                AppGlobals.wxAppId = "weibo";
                            } else {
                                Toast.makeText(mActivity, "用户信息为空",
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        DateUtils.dismissProgress();
                        // Uses Weibo's parsed error details when the message holds them, otherwise
                        // the raw text.
                        ErrorInfo info = ErrorInfo.parse(e.getMessage());
                        ToastManager.showToast(mActivity, info != null ? info.toString() : e.getMessage());
                    }
                });

            } else {
                // An invalid token shows the bundle's code value, or an empty text when that key
                // is missing.
                String code = values.getString("code", "");
                ToastManager.showToast(mActivity, code);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mActivity, "取消登录", Toast.LENGTH_SHORT).show();
        }
    }

}
