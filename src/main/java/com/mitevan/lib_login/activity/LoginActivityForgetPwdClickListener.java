/*
 * Handles the login screen's forgot-password tap. It opens ForgetPwdActivity and then reports the
 * tap to three statistics helpers. The same 'RegLog' event with Action=Forget goes to both
 * TDManager and UmengManager, and StatisticsManager gets its own named event. The trace-engine
 * enter and exit calls bracket the whole handler.
 */
package com.mitevan.lib_login.activity;

import android.content.Intent;
import android.view.View;

import com.mitevan.lib_basic.StatisticsManager;
import com.mitevan.lib_basic.TDManager;
import com.mitevan.lib_basic.UmengManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

class LoginActivityForgetPwdClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginActivityForgetPwdClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        activity.startActivity(intent);
        HashMap<String, String> map = new HashMap<>();
        map.put("Action", "Forget");
        TDManager.onEvent(activity, "RegLog", "", map);
        UmengManager.onEvent(activity, "RegLog", map);

        StatisticsManager.track(activity, "2.5-登录页-点击忘记密码");
        NBSEventTraceEngine.onClickEventExit();
    }
}
