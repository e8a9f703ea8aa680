/*
 * Resets a password by phone on the shared SMS-code page, with the password field made visible.
 * Submit sends only a code check. When the 'check_sms_code' reply succeeds, the new password is
 * encrypted and sent as a forget-password request, and the 'forget_password' reply ends the flow.
 * The loader stays up between the two requests because the successful check returns before
 * hideLoading.
 */
package com.mitevan.lib_login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import org.json.JSONObject;

/**
 * 手机找回密码: 校验验证码后设置新密码
 */
public class MobileResetPwdActivity extends LoginBaseActivity {

    private EditText mEtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSmsCodeViews();
        mEtPwd = (EditText) findViewById(R.id.login_password);
        mEtPwd.setVisibility(View.VISIBLE);
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = mEtPwd.getText().toString();
                if (pwd.length() < 6 || pwd.length() > 16) {
                    ToastManager.showToast(MobileResetPwdActivity.this, "密码长度为6-16位");
                } else if (mEtSmsCode.getText().length() > 0) {
                    showLoading();
                    mLoginRequest.checkSmsCode(LoginParamBuilder.checkSmsCodeParams(mPhone,
                            mEtSmsCode.getText().toString()));
                }
            }
        });
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        boolean ok = response.optInt("response_code") == 1;
        if ("sms_code".equals(name)) {
            dealSmsCodeResp(response);
        } else if ("check_sms_code".equals(name)) {
            if (ok) {
                // The password field is read again here, not the value that passed the length
                // check on submit.
                mLoginRequest.forgetPwd(LoginParamBuilder.forgetPwd(mPhone,
                        LoginModel.encrypt(mEtPwd.getText().toString(), ENCRYPT_KEY)));
                return;
            }
            showRespMsg(response, "验证码不正确");
        } else if ("forget_password".equals(name)) {
            if (ok) {
                ToastManager.showToast(this, "密码已重置，请用新密码登录");
                finish();
            } else {
                showRespMsg(response, "重置密码失败");
            }
        }
        hideLoading();
    }
}
