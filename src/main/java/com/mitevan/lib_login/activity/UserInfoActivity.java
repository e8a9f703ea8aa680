/*
 * Profile screen: each onResume paints the cached user from LoginModel at once, then fetches fresh
 * data and repaints if that succeeds while the page is still open. The nickname row and the
 * unbound phone row open their edit pages, and logout is delegated to LoginModel. WeChat and Weibo
 * rows use listeners from UserInfoSetModel. Their bind reply, 'auth_handle', refreshes the screen
 * on success or offers an account merge otherwise.
 */
package com.mitevan.lib_login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.business.UserInfoSetModel;
import com.mitevan.lib_login.model.netdata.UserInfoModel;

import org.json.JSONObject;

/**
 * 个人信息页: 头像、昵称、学号、手机号、第三方绑定及退出登录
 */
public class UserInfoActivity extends LoginBaseActivity implements View.OnClickListener {

    public String mType;
    private UserInfoSetModel mUserInfoSetModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_user_info);
        mUserInfoSetModel = new UserInfoSetModel(this);
        findViewById(R.id.login_nickname).setOnClickListener(this);
        findViewById(R.id.login_mobile).setOnClickListener(this);
        findViewById(R.id.login_logout).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(mUserInfoSetModel.weixinOnClick);
        findViewById(R.id.login_weibo).setOnClickListener(mUserInfoSetModel.weiboOnClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume shows changes made on the nickname or phone pages as soon as the
        // user comes back.
        refresh();
    }

    private void refresh() {
        showUserInfo();
        // 刷新用户最新资料
        new LoginModel(this).obtainUserInfo(new LoginModel.ObtainUserInfoListener() {
            @Override
            public void onComplete(boolean success) {
                // isFinishing stops a repaint of a page the user left while the request was
                // running.
                if (success && !isFinishing()) {
                    showUserInfo();
                }
            }
        });
    }

    private void showUserInfo() {
        UserInfoModel uim = LoginModel.getUserInfoM();
        // Without cached user data, the rows keep their layout text.
        if (uim == null) {
            return;
        }
        LoginModel.setAvatar(this, (ImageView) findViewById(R.id.login_avatar));
        ((TextView) findViewById(R.id.login_nickname)).setText("昵称：" + uim.getNickname());
        ((TextView) findViewById(R.id.login_sno)).setText("学号：" + uim.getSno());
        ((TextView) findViewById(R.id.login_mobile)).setText("手机号："
                + (LoginModel.hasMobile() ? uim.getMobile_num() : "未绑定"));
        ((TextView) findViewById(R.id.login_weixin)).setText("微信：" + bindState(uim.getWeixin()));
        ((TextView) findViewById(R.id.login_weibo)).setText("微博：" + bindState(uim.getWeibo()));
    }

    private String bindState(String socialId) {
        // Null and empty both count as unbound; any other id shows '已绑定'.
        return socialId == null || socialId.length() == 0 ? "未绑定" : "已绑定";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_nickname) {
            Intent intent = new Intent(this, NicknameChangeActivity.class);
            intent.putExtra("nickname", LoginModel.getNickName());
            startActivity(intent);
        } else if (id == R.id.login_mobile) {
            // Once a phone is bound, this row does nothing.
            if (!LoginModel.hasMobile()) {
                startActivity(new Intent(this, BindingMobileActivity.class));
            }
        } else if (id == R.id.login_logout) {
            LoginModel.showLogoutAlert(this);
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        hideLoading();
        if ("auth_handle".equals(name)) {
            if (response.optInt("response_code") == 1) {
                ToastManager.showToast(this, "绑定成功");
                // Reloads user data so the row switches to bound.
                refresh();
            } else {
                // 该第三方账号已属于其他账号
                mUserInfoSetModel.mergeSocialAccountAlert();
            }
        }
    }
}
