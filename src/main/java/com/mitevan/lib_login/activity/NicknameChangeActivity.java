/*
 * Edits the nickname: the input layout is reused with the current name from the 'nickname' extra,
 * and saving is handled by NicknameChangeClickListener. The 'change_userinfo' reply closes the
 * page on success or shows the server message, falling back to a generic failure text.
 */
package com.mitevan.lib_login.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_login.R;

import org.json.JSONObject;

/**
 * 修改昵称页
 */
public class NicknameChangeActivity extends LoginBaseActivity {

    String mNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_input);
        ((TextView) findViewById(R.id.login_title)).setText("修改昵称");
        EditText etNickname = (EditText) findViewById(R.id.login_username);
        // A missing extra gives null, which leaves the field empty.
        etNickname.setText(getIntent().getStringExtra("nickname"));
        TextView submit = (TextView) findViewById(R.id.login_submit);
        submit.setText("保存");
        submit.setOnClickListener(new NicknameChangeClickListener(this, etNickname));
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        hideLoading();
        if ("change_userinfo".equals(name)) {
            if (response.optInt("response_code") == 1) {
                ToastManager.showToast(this, "修改成功");
                finish();
            } else {
                showRespMsg(response, "修改失败");
            }
        }
    }
}
