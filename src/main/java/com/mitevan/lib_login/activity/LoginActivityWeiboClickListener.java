/*
 * Forwards a tap on the login screen's Weibo button to LoginModel.dealWeiboOnClick, then records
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

class LoginActivityWeiboClickListener implements View.OnClickListener {

    final LoginActivity activity;
    final LoginModel loginModel;

    LoginActivityWeiboClickListener(LoginActivity activity, LoginModel loginModel) {
        this.activity = activity;
        this.loginModel = loginModel;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        loginModel.dealWeiboOnClick();

        JSONObject properties = new JSONObject();
        try {
            properties.put("第三方", "微博");
            StatisticsManager.track(activity, "2.5-登录页-点击第三方", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
