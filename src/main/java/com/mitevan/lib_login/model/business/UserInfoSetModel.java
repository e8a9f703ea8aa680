/*
 * Links a WeChat or Weibo account to the current user from the user-info screen and, when asked,
 * logs in with that social account so it can be merged. Each click listener runs two chained Umeng
 * steps, OAuth verify and then a profile fetch. On success it sends an "add" request through the
 * activity's own LoginRequest and caches the account's id, name, avatar and platform in the mCur
 * fields. mergeSocialAccountAlert later reads that cache to send a social login through this
 * model's LoginRequest, whose replies land in the callbacks at the bottom. The loading indicator
 * is shown before each step and hidden on every error, cancel or reply to this model's requests.
 */
package com.mitevan.lib_login.model.business;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.bean.LibBasicConfig;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.activity.MergeUserAccountActivity;
import com.mitevan.lib_login.activity.UserInfoActivity;
import com.mitevan.lib_login.model.netdata.LoginResponseModel;
import com.mitevan.lib_login.volley.LoginParamBuilder;
import com.mitevan.lib_login.volley.LoginRequest;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息 model
 */
public class UserInfoSetModel implements RequestCallback {

    /**
     * Values stored in mCurSocial; the merge dialog compares against them to pick the platform
     * code, "2" for WeChat and "1" for Weibo.
     */
    private static final String WEIXIN = "weixin";
    private static final String WEIBO = "weibo";
    /**
     * Owning screen: the context for Umeng, dialogs and Toasts, and the owner of the loading
     * indicator, mType and the LoginRequest used for the add calls.
     */
    private UserInfoActivity mActivity;
    /**
     * Bound to this model as callback, so its replies reach requestCompleted and
     * requestEndedWithError below; it is separate from mActivity.mLoginRequest.
     */
    private LoginRequest mLoginRequest;
    /**
     * Cache of the last profile fetched successfully; all four stay null until a fetch completes
     * and are overwritten by each later one.
     */
    private String mCurUnionId;
    private String mCurNickname;
    private String mCurAvatar;
    private String mCurSocial;

    public UserInfoSetModel(UserInfoActivity activity) {
        mActivity = activity;
        mLoginRequest = new LoginRequest(mActivity, this);
    }

    /**
     * 微信点击事件
     */
    public View.OnClickListener weixinOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 执行授权
            if (!Utils.isAppInstalled(mActivity,"com.tencent.mm")) {
                Toast.makeText(mActivity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                // Loading stays up through both Umeng steps; each error, cancel and exception
                // branch below hides it, while the success path does not hide it here.
                mActivity.showLoading();
                UmengManager.getUMShareAPI(mActivity).doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                        // 授权成功
                        UmengManager.getUMShareAPI(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA platform) {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                                try {
                                    // A key missing from the profile map gives null, which is
                                    // still sent and cached.
                                    String unionID = map.get("uid");
                                    String nickName = map.get("name");
                                    String avatar = map.get("iconurl");
                                    // Platform code "2" with action "add"; the request goes
                                    // through the activity's LoginRequest, so its reply is not
                                    // handled by this model.
                                    Map<String, String> params = LoginParamBuilder.authHandle("2",
                                            "add", unionID, "");
                                    mActivity.mLoginRequest.authHandle(params);
                                    // 更新 mType & user 的参数缓存
                                    mActivity.mType = "weixin";
                                    // The cache is written only after the request is issued, so an
                                    // exception while sending leaves the previous account cached.
                                    mCurUnionId = unionID;
                                    mCurAvatar = avatar;
                                    mCurNickname = nickName;
                                    mCurSocial = "weixin";

                                } catch (Exception e) {
                                    // Any exception while building or sending the request ends the
                                    // flow here with the indicator hidden.
                                    mActivity.hideLoading();
                                }
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                                mActivity.hideLoading();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform, int i) {
                                mActivity.hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                        mActivity.hideLoading();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int i) {
                        mActivity.hideLoading();
                    }
                });
            }
        }
    };

    /**
     * 微博点击事件
     */
    public View.OnClickListener weiboOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 执行授权
            mActivity.showLoading();
            UmengManager.getUMShareAPI(mActivity).doOauthVerify(mActivity, SHARE_MEDIA.SINA, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                    // 授权成功
                    UmengManager.getUMShareAPI(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.SINA, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                            try {
                                String unionID = map.get("uid");
                                String nickName = map.get("name");
                                String avatar = map.get("iconurl");
                                // Same steps as the WeChat path, but with platform code "1" and
                                // mType and mCurSocial set to weibo.
                                Map<String, String> params = LoginParamBuilder.authHandle("1",
                                        "add", unionID, "");
                                mActivity.mLoginRequest.authHandle(params);
                                // 更新 mType & user 的参数缓存
                                mActivity.mType = "weibo";
                                mCurUnionId = unionID;
                                mCurNickname = nickName;
                                mCurAvatar = avatar;
                                mCurSocial = "weibo";
                            } catch (Exception e) {
                                mActivity.hideLoading();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                            mActivity.hideLoading();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int i) {
                            mActivity.hideLoading();
                        }
                    });
                }

                @Override
                public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                    mActivity.hideLoading();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int i) {
                    mActivity.hideLoading();
                }
            });
        }
    };

    /**
     * 选择社交账号确认提示框
     */
    public void mergeSocialAccountAlert() {
        // Skips the dialog when the screen is gone or closing, because showing a dialog on a
        // finishing activity can throw.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        final Window window = alertDialog.getWindow();
        try {
            // The dialog is shown first and its window content is replaced with the custom layout
            // afterwards.
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            if (window != null) {
                window.setContentView(R.layout.choice_user_social_account);
                window.setBackgroundDrawableResource(R.color.common_transparency);

                TextView changeUserAccount = (TextView) window.findViewById(R.id.change_user_account);
                TextView mergeUserAccount = (TextView) window.findViewById(R.id.merge_user_account);

                // The change option only closes the dialog; nothing is sent.
                changeUserAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                mergeUserAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // If no profile has been fetched yet, mCurSocial is null, neither branch
                        // runs and the tap only closes the dialog.
                        if (WEIXIN.equals(mCurSocial)) {

                            showLoading();
                            // Sends the cached id, nickname and avatar with
                            // LibBasicConfig.channel; the reply arrives in requestCompleted below.
                            mLoginRequest.socialLogin(LoginParamBuilder
                                    .socialLoginParams("2",
                                            mCurUnionId, mCurNickname, "",
                                            mCurAvatar, LibBasicConfig.channel));

                        } else if (WEIBO.equals(mCurSocial)) {

                            showLoading();
                            mLoginRequest.socialLogin(LoginParamBuilder
                                    .socialLoginParams("1",
                                            mCurUnionId, mCurNickname, "",
                                            mCurAvatar, LibBasicConfig.channel));
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure while building the dialog is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Null-guarded wrappers around the activity's loading indicator, used by the merge dialog and
     * the request callbacks.
     */
    private void hideLoading() {
        if (mActivity != null) {
            mActivity.hideLoading();
        }
    }

    private void showLoading() {
        if (mActivity != null) {
            mActivity.showLoading();
        }
    }

    /**
     * Parses the social-login reply with Gson. Only response_code 1 opens
     * MergeUserAccountActivity, with the user re-serialised to JSON as the user_info extra. A null
     * model or any other code does nothing beyond the hideLoading that follows.
     */
    private void dealLoginResp(JSONObject response) {
        LoginResponseModel model = GsonManager.getModel(response.toString(), LoginResponseModel.class);
        if (model != null && model.getResponse_code() == 1) {
            Intent intent = new Intent(mActivity, MergeUserAccountActivity.class);
            String infoModel = GsonManager.modelToString(model.getUser());
            intent.putExtra("user_info", infoModel);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {
        // Only the social_login tag is parsed; every other reply to this model's requests just
        // hides the indicator.
        if ("social_login".equals(tag)) {
            dealLoginResp(response);
        }
        hideLoading();
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
        // Array replies are not parsed; the indicator is still cleared so it does not stay up.
        hideLoading();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String tag) {
        // Errors are not shown to the user; only the loading indicator is cleared.
        hideLoading();
    }

}
