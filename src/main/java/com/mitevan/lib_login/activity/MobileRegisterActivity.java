/*
 * Registration by phone reuses the login layout, relabelling it and hiding the forgot link. Submit
 * checks the phone and a 6 to 16 character password, then requests a 'reg' SMS code. Only a
 * successful 'sms_code' reply opens RegisterSmsCodeActivity with the phone, the encrypted password
 * and the action. The password therefore reaches the register request only after the code is
 * checked there. Weibo and WeChat logins go through listener objects, and their replies are stored
 * as a sign-in tagged as a registration.
 */
package com.mitevan.lib_login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.netdata.LoginResponseModel;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import org.json.JSONObject;

/**
 * 手机号注册页: 手机号和密码, 获取验证码后到验证码页; 也可第三方登录
 */
public class MobileRegisterActivity extends LoginBaseActivity implements View.OnClickListener {

    LoginModel mLoginModel;
    private EditText mEtPhone;
    private EditText mEtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_login);
        mLoginModel = new LoginModel(this);
        mEtPhone = (EditText) findViewById(R.id.login_username);
        mEtPhone.setHint("手机号");
        mEtPwd = (EditText) findViewById(R.id.login_password);
        mEtPwd.setHint("密码(6-16位)");
        Button submit = (Button) findViewById(R.id.login_submit);
        submit.setText("注册");
        submit.setOnClickListener(this);
        findViewById(R.id.login_forget).setVisibility(View.GONE);
        TextView toLogin = (TextView) findViewById(R.id.login_switch);
        toLogin.setText("已有账号？登录");
        toLogin.setOnClickListener(this);
        View weibo = findViewById(R.id.login_weibo);
        weibo.setVisibility(View.VISIBLE);
        weibo.setOnClickListener(new MobileRegisterWeiboClickListener(this));
        View weixin = findViewById(R.id.login_weixin);
        weixin.setVisibility(View.VISIBLE);
        weixin.setOnClickListener(new MobileRegisterWeixinClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Submit and the switch link are the only views using this listener, so every click other
        // than the switch is treated as submit.
        if (v.getId() == R.id.login_switch) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        String phone = mEtPhone.getText().toString();
        String pwd = mEtPwd.getText().toString();
        if (!Utils.isMobile(phone)) {
            ToastManager.showToast(this, "请输入正确的手机号");
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastManager.showToast(this, "密码长度为6-16位");
        } else {
            showLoading();
            mLoginRequest.getSmsCode(LoginParamBuilder.phoneNumParams(phone, "reg"));
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        hideLoading();
        if ("sms_code".equals(name)) {
            if (response.optInt("response_code") != 1) {
                showRespMsg(response, "验证码发送失败");
                return;
            }
            // Phone and password are read again from the fields when the reply arrives, so edits
            // made while waiting are what gets passed on.
            String phone = mEtPhone.getText().toString();
            Intent intent = new Intent(this, RegisterSmsCodeActivity.class);
            intent.putExtra("user_phone", phone);
            // Only the encrypted form leaves this screen; RegisterSmsCodeActivity sends it
            // unchanged with the register request.
            intent.putExtra("user_pwd", LoginModel.encrypt(mEtPwd.getText().toString(), ENCRYPT_KEY));
            intent.putExtra("sms_code_action", "reg");
            intent.putExtra("zg_from", "register");
            startActivity(intent);
            finish();
        } else if ("weibo_login".equals(name) || "weixin_login".equals(name)) {
            LoginResponseModel lrm = GsonManager.getModel(response.toString(), LoginResponseModel.class);
            // The source tag tells LoginModel which third party was used: 'register_wb' for Weibo,
            // otherwise 'register_wx'.
            LoginModel.setLoginSuccess(lrm, this,
                    "weibo_login".equals(name) ? "register_wb" : "register_wx");
        }
    }
}
