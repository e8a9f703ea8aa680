/*
 * Forwards a tap on the login screen's Weixin button to LoginModel.dealWeixinOnClick, then records
 * it as a third-party click, with the platform held in a JSON property. Building that property can
 * throw JSONException. The exception is only printed, so the handler still reaches the
 * trace-engine exit call.
 */
package com.mitevan.lib_login.activity;

import android.view.View;

import com.mitevan.lib_basic.StatisticsManager;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONException;
import org.json.JSONObject;

class LoginActivityWeixinClickListener implements View.OnClickListener {

    final LoginActivity activity;
    final LoginModel loginModel;

    LoginActivityWeixinClickListener(LoginActivity activity, LoginModel loginModel) {
        this.activity = activity;
        this.loginModel = loginModel;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        loginModel.dealWeixinOnClick();

        JSONObject properties = new JSONObject();
        try {
            properties.put("第三方", "微信");
            StatisticsManager.track(activity, "2.5-登录页-点击第三方", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
