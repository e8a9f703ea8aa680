/*
 * Phone binding screen. Submit checks the number with Utils.isMobile and requests an SMS code with
 * the action token_login. A successful reply starts BindingSmsCodeActivity for a result, passing
 * the phone, the action and zg_from. When that screen returns, this one finishes only if
 * LoginModel now reports a mobile, and runs commonCheck first; otherwise it stays open for another
 * try.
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
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import org.json.JSONObject;

/**
 * 绑定手机号页: 获取验证码后到绑定验证码页
 */
public class BindingMobileActivity extends LoginBaseActivity {

    private EditText mEtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_input);
        ((TextView) findViewById(R.id.login_title)).setText("绑定手机号");
        mEtPhone = (EditText) findViewById(R.id.login_username);
        mEtPhone.setHint("手机号");
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEtPhone.getText().toString();
                // Invalid numbers never reach the server; the user only gets a toast.
                if (Utils.isMobile(phone)) {
                    showLoading();
                    mLoginRequest.getSmsCode(LoginParamBuilder.phoneNumParams(phone, "token_login"));
                } else {
                    ToastManager.showToast(BindingMobileActivity.this, "请输入正确的手机号");
                }
            }
        });
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        // Hidden before the name check, so any reply ends the loading state.
        hideLoading();
        if ("sms_code".equals(name)) {
            // optInt gives 0 for a missing key, so a reply without response_code counts as a
            // failure.
            if (response.optInt("response_code") != 1) {
                showRespMsg(response, "验证码发送失败");
                return;
            }
            Intent intent = new Intent(this, BindingSmsCodeActivity.class);
            // The field is read again when the reply arrives, so the text sent on is whatever the
            // field holds then.
            intent.putExtra("user_phone", mEtPhone.getText().toString());
            intent.putExtra("sms_code_action", "token_login");
            intent.putExtra("zg_from", getIntent().getStringExtra("zg_from"));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; only the stored login state decides whether binding
        // happened.
        if (LoginModel.hasMobile()) {
            new LoginModel(this).commonCheck();
            finish();
        }
    }
}
