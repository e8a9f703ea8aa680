/*
 * Submits a changed nickname from NicknameChangeActivity. The typed text is stored in the
 * activity's mNickname and compared with the 'nickname' extra the activity was started with. Only
 * a non-empty value that differs shows loading and sends a changeUserInfo request. Each tap makes
 * a new LoginRequest, with the activity as both context and callback.
 */
package com.mitevan.lib_login.activity;

import android.view.View;
import android.widget.EditText;

import com.mitevan.lib_login.volley.LoginParamBuilder;
import com.mitevan.lib_login.volley.LoginRequest;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class NicknameChangeClickListener implements View.OnClickListener {

    final NicknameChangeActivity activity;
    final EditText etNickName;

    NicknameChangeClickListener(NicknameChangeActivity activity, EditText etNickName) {
        this.activity = activity;
        this.etNickName = etNickName;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        activity.mNickname = etNickName.getText().toString();
        // Empty input does nothing and shows the user no message.
        if (!activity.mNickname.isEmpty()) {
            String nickName = activity.getIntent().getStringExtra("nickname");
            // If the extra is missing, equals(null) is false, so any non-empty name is sent.
            if (!activity.mNickname.equals(nickName)) {
                activity.showLoading();
                LoginRequest request = new LoginRequest(activity, activity);
                request.changeUserInfo(LoginParamBuilder.changeUserInfo("nickname", activity.mNickname));
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
