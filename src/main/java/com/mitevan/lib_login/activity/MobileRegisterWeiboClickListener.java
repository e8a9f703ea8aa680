/*
 * Forwards a Weibo tap on the register screen to the activity's own mLoginModel, then tracks it
 * under the register-page third-party event. A JSONException while building the property is only
 * printed, so the trace-engine exit call is still reached.
 */
package com.mitevan.lib_login.activity;

import android.view.View;

import com.mitevan.lib_basic.StatisticsManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONException;
import org.json.JSONObject;

class MobileRegisterWeiboClickListener implements View.OnClickListener {

    final MobileRegisterActivity activity;

    MobileRegisterWeiboClickListener(MobileRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        activity.mLoginModel.dealWeiboOnClick();

        JSONObject properties = new JSONObject();
        try {
            properties.put("第三方", "微博");
            StatisticsManager.track(activity, "2.5-注册页-点击第三方", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
