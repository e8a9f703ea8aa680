/*
 * Tells the user that a password reset mail was sent to the user_email extra. The submit button
 * only closes the screen.
 */
package com.mitevan.lib_login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitevan.lib_login.R;

/**
 * 邮箱找回密码: 提示重置邮件已发送
 */
public class EmailResetPwdActivity extends LoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_message);
        ((TextView) findViewById(R.id.login_title)).setText("重置密码的邮件已发送至 "
                + getIntent().getStringExtra("user_email") + "，请按邮件中的提示设置新密码");
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
