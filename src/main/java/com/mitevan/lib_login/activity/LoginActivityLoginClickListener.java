/*
 * Validates the login form on a tap and, if the input passes, starts the login by asking whether
 * the user exists. The entered username, password and encrypted password are stored in
 * LoginActivity fields, where other code in the activity can read them. The checks run in order
 * and stop at the first failure with a toast: empty username, then empty password, then a username
 * that is neither a mobile number nor an email. The tap is tracked whether or not the input was
 * valid.
 */
package com.mitevan.lib_login.activity;

import android.view.View;
import android.widget.EditText;

import com.mitevan.lib_basic.StatisticsManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class LoginActivityLoginClickListener implements View.OnClickListener {

    final LoginActivity activity;
    final EditText etUsername;
    final EditText etPassword;

    LoginActivityLoginClickListener(LoginActivity activity, EditText etUsername, EditText etPassword) {
        this.activity = activity;
        this.etUsername = etUsername;
        this.etPassword = etPassword;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The text is copied to the activity before any check, so even rejected input replaces the
        // previous mUsername and mPwd.
        activity.mUsername = etUsername.getText().toString();
        activity.mPwd = etPassword.getText().toString();
        if (activity.mUsername.isEmpty()) {
            ToastManager.showToast(activity, activity.getString(R.string.login_error_username));
        } else if (activity.mPwd.isEmpty()) {
            ToastManager.showToast(activity, activity.getString(R.string.login_error_password));
        } else if (!Utils.isMobile(activity.mUsername) && !Utils.isEmail(activity.mUsername)) {
            ToastManager.showToast(activity, "手机号/邮箱格式不正确");
        } else {
            // The password is encrypted with a fixed key string. An empty result stops the flow
            // with no loading view and no toast.
            activity.mPwdEncrypt = LoginModel.encrypt(activity.mPwd, "ENCRYPT_KEY_PLACEHOLDER");
            if (!activity.mPwdEncrypt.isEmpty()) {
                activity.showLoading();
                // This listener goes no further than the existence check, and nothing here sends
                // the password itself.
                activity.mLoginRequest.isUserExists(activity.mUsername);
            }
        }

        StatisticsManager.track(activity, "2.5-登录页-点击登录按钮");
        NBSEventTraceEngine.onClickEventExit();
    }
}
