/*
 * Logs in with the phone and SMS code entered on the code screen that LoginBaseActivity sets up,
 * using login type "3". A login reply goes to LoginModel.dealOpenCourseResp with this activity,
 * and an sms_code reply goes to dealSmsCodeResp.
 */
package com.mitevan.lib_login.activity;

import android.os.Bundle;
import android.view.View;

import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import org.json.JSONObject;

/**
 * 绑定(合并)验证码页: 以手机号和验证码登录, 结果交给 LoginModel.dealOpenCourseResp
 */
public class BindingSmsCodeActivity extends LoginBaseActivity {

    /**
     * Public, so LoginModel code that receives this activity can read it.
     */
    public String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSmsCodeViews();
        mFrom = getIntent().getStringExtra("from");
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEtSmsCode.getText().toString();
                // An empty code does nothing, with no request and no toast.
                if (code.length() > 0) {
                    showLoading();
                    mLoginRequest.login(LoginParamBuilder.loginParams("3", mPhone, code, ""));
                }
            }
        });
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        hideLoading();
        if ("sms_code".equals(name)) {
            dealSmsCodeResp(response);
        } else if ("login".equals(name)) {
            LoginModel.dealOpenCourseResp(this, response);
        }
    }
}
