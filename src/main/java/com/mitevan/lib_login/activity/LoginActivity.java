/*
 * Main sign-in screen: it wires the account/password submit, forgot-password, WeChat, Weibo and
 * switch-to-register controls to listener objects and prefills the last used login name. It also
 * checks for a previous OAuth login type and runs the account check. Login replies arrive through
 * requestCompleted and are handed to LoginModel.dealResp with this activity. The account check
 * reports back through complete, which closes the page only on success.
 */
package com.mitevan.lib_login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.CheckAccountModel;
import com.mitevan.lib_login.model.business.LoginModel;

import org.json.JSONObject;

/**
 * 登录页: 手机号或邮箱加密码登录, 第三方登录, 忘记密码
 */
public class LoginActivity extends LoginBaseActivity implements CheckAccountModel.LoginListener {

    public String mUsername;
    public String mPwd;
    public String mPwdEncrypt;
    public View mWexinBtn;
    public View mWeiboBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_login);
        EditText etUsername = (EditText) findViewById(R.id.login_username);
        EditText etPassword = (EditText) findViewById(R.id.login_password);
        etUsername.setText(LoginModel.getPreLoginName());
        mWexinBtn = findViewById(R.id.login_weixin);
        mWeiboBtn = findViewById(R.id.login_weibo);

        findViewById(R.id.login_submit).setOnClickListener(
                new LoginActivityLoginClickListener(this, etUsername, etPassword));
        findViewById(R.id.login_forget).setOnClickListener(
                new LoginActivityForgetPwdClickListener(this));
        // Each third-party button gets its own LoginModel bound to this activity.
        mWexinBtn.setOnClickListener(new LoginActivityWeixinClickListener(this, new LoginModel(this)));
        mWeiboBtn.setOnClickListener(new LoginActivityWeiboClickListener(this, new LoginModel(this)));
        findViewById(R.id.login_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipRegister();
            }
        });

        LoginModel.checkPreOAuthLoginType(this);
        // 其他应用中登录过的账号
        new CheckAccountModel(this).check(this);
    }

    /**
     * 跳到注册页
     */
    public void skipRegister() {
        // Finishing here means back from the register page does not return to this screen;
        // MobileRegisterActivity's switch link starts a new LoginActivity instead.
        startActivity(new Intent(this, MobileRegisterActivity.class));
        finish();
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        // Replaces the base version, so the base hideLoading call is skipped; all reply handling,
        // by request name, is left to LoginModel.dealResp.
        LoginModel.dealResp(response, name, this);
    }

    @Override
    public void isExist(boolean isExist) {
    }

    @Override
    public void complete(boolean isSuccess) {
        // A failed account check leaves the login form open with no message.
        if (!isSuccess) {
            return;
        }
        ToastManager.showToast(this, "登录成功");
        finish();
    }
}
