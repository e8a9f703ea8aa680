/*
 * Final registration step on the shared SMS-code page. Submit sends a code check. On success, the
 * register request goes out with the phone, the already encrypted password from 'user_pwd' and the
 * app channel. A successful 'register' reply is saved as a login tagged with the 'zg_from' extra,
 * after which LoginModel.commonCheck runs.
 */
package com.mitevan.lib_login.activity;

import android.os.Bundle;
import android.view.View;

import com.mitevan.lib_basic.bean.LibBasicConfig;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.netdata.LoginResponseModel;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import org.json.JSONObject;

/**
 * 注册验证码页: 校验验证码后注册并登录
 */
public class RegisterSmsCodeActivity extends LoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSmsCodeViews();
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEtSmsCode.getText().toString();
                // An empty code is ignored without a message.
                if (code.length() > 0) {
                    showLoading();
                    mLoginRequest.checkSmsCode(LoginParamBuilder.checkSmsCodeParams(mPhone, code));
                }
            }
        });
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        if ("sms_code".equals(name)) {
            dealSmsCodeResp(response);
        } else if ("check_sms_code".equals(name)) {
            if (response.optInt("response_code") == 1) {
                mLoginRequest.register(LoginParamBuilder.register(mPhone,
                        getIntent().getStringExtra("user_pwd"), LibBasicConfig.channel));
                // Returning here skips hideLoading, so the loader stays up while the register
                // request runs.
                return;
            }
            showRespMsg(response, "验证码不正确");
        } else if ("register".equals(name)) {
            LoginResponseModel lrm = GsonManager.getModel(response.toString(), LoginResponseModel.class);
            // Both a null parse result and a code other than 1 fall through to the server message
            // or the registration-failed text.
            if (lrm != null && lrm.getResponse_code() == 1) {
                LoginModel.setLoginSuccess(lrm, this, getIntent().getStringExtra("zg_from"));
                // 新用户去选择考试
                new LoginModel(this).commonCheck();
            } else {
                showRespMsg(response, "注册失败");
            }
        }
        hideLoading();
    }
}
