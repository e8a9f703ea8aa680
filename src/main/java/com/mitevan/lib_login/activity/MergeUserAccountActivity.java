/*
 * Asks whether a third-party account, passed as JSON in the 'user_info' extra, should be merged
 * into the signed-in account. Confirm sends a merge request with the source account's id and token
 * plus the current id and token from LoginModel. Cancel, or confirm with no parsed source user,
 * just closes the page. The 'merge_user' reply closes the page on success or shows the server
 * message.
 */
package com.mitevan.lib_login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.netdata.UserInfoModel;

import org.json.JSONObject;

/**
 * 合并账号页: 把第三方账号(user_info)合并到当前账号
 */
public class MergeUserAccountActivity extends LoginBaseActivity implements View.OnClickListener {

    private UserInfoModel mSourceUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_message);
        // mSourceUser is allowed to be null here: the title then shows an empty name and submit
        // only closes the page.
        mSourceUser = GsonManager.getModel(getIntent().getStringExtra("user_info"), UserInfoModel.class);
        ((TextView) findViewById(R.id.login_title)).setText("将账号「"
                + (mSourceUser == null ? "" : mSourceUser.getNickname()) + "」合并到当前账号？");
        findViewById(R.id.login_submit).setOnClickListener(this);
        View cancel = findViewById(R.id.login_cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_submit && mSourceUser != null) {
            showLoading();
            mLoginRequest.mergeAccount(mSourceUser.getUser_id(), mSourceUser.getUser_token(),
                    LoginModel.getUserId(), LoginModel.getUserToken());
        } else {
            finish();
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        hideLoading();
        if ("merge_user".equals(name)) {
            if (response.optInt("response_code") == 1) {
                ToastManager.showToast(this, "合并成功");
                finish();
            } else {
                showRespMsg(response, "合并失败");
            }
        }
    }
}
