/*
 * Lets a user who forgot the password enter a phone number or email. On submit, the input is
 * classified and the matching reset request is sent through the inherited mLoginRequest. The
 * screen then opens the email or mobile reset page, passes the input as an extra and closes
 * itself. Input that is neither keeps the screen open with a format toast.
 */
package com.mitevan.lib_login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.volley.LoginParamBuilder;

/**
 * 忘记密码页: 邮箱发送重置邮件, 手机号获取验证码后重置
 */
public class ForgetPwdActivity extends LoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_input);
        ((TextView) findViewById(R.id.login_title)).setText("找回密码");
        final EditText etUser = (EditText) findViewById(R.id.login_username);
        etUser.setHint("手机号/邮箱");
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = etUser.getText().toString();
                Intent intent;
                // Email is checked first, so an input that both checks accept goes down the email
                // path.
                if (Utils.isEmail(userName)) {
                    mLoginRequest.resetPassword(userName);
                    intent = new Intent(ForgetPwdActivity.this, EmailResetPwdActivity.class);
                    intent.putExtra("user_email", userName);
                } else if (Utils.isMobile(userName)) {
                    // The action 'resetPswd' goes with the code request and is also passed on as
                    // 'sms_code_action', so resend and voice requests on the next page use the
                    // same action.
                    mLoginRequest.getSmsCode(LoginParamBuilder.phoneNumParams(userName, "resetPswd"));
                    intent = new Intent(ForgetPwdActivity.this, MobileResetPwdActivity.class);
                    intent.putExtra("user_phone", userName);
                    intent.putExtra("sms_code_action", "resetPswd");
                    intent.putExtra("zg_from", "forget");
                } else {
                    ToastManager.showToast(ForgetPwdActivity.this, "手机号/邮箱格式不正确");
                    // Returning before startActivity keeps this page open for correction; intent
                    // is never assigned on this branch.
                    return;
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
