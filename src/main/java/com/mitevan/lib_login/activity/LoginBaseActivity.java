/*
 * Base for the login screens. It owns the LoginRequest, created with this activity as both view
 * and callback, and shows or hides the loading indicator. It also supplies shared toasts and
 * alerts. It holds the SMS-code page setup used by registration and password reset, storing phone,
 * action and code field in package fields that subclasses read after calling initSmsCodeViews.
 * Subclasses override requestCompleted to dispatch on the request name and call hideLoading
 * themselves, since only the base version does it for them.
 */
package com.mitevan.lib_login.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.view.BaseViewModel;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.view.ILoginBaseView;
import com.mitevan.lib_login.volley.LoginParamBuilder;
import com.mitevan.lib_login.volley.LoginRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录相关页面的基类: 请求回到本页面, 加载框由 BaseViewModel 显示
 */
public class LoginBaseActivity extends AppCompatActivity implements ILoginBaseView, RequestCallback {

    /** 加密密码用的密钥, 与登录时相同 */
    static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    /**
     * Created in onCreate, so subclasses may use it only after super.onCreate; it is null before
     * that.
     */
    public LoginRequest mLoginRequest;
    /**
     * Per-activity helper that both showLoading and hideLoading go through.
     */
    private BaseViewModel mBaseViewModel = new BaseViewModel();
    /** 验证码页: 手机号、验证码动作、验证码输入框 */
    String mPhone;
    String mSmsAction;
    EditText mEtSmsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginRequest = new LoginRequest(this, this);
    }

    @Override
    public void showLoading() {
        mBaseViewModel.showLoading(this);
    }

    @Override
    public void hideLoading() {
        mBaseViewModel.hideLoading();
    }

    @Override
    public void showCannotGetSmsCodeAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.alert_title)
                .setMessage("验证码发送失败，请稍后重试或获取语音验证码")
                .setPositiveButton(R.string.login_setpwd_submit, null).create().show();
    }

    @Override
    public void showVoiceCodeSendToast() {
        ToastManager.showToast(this, "语音验证码已发送，请注意接听来电");
    }

    @Override
    public void showCannotSendVoiceCodeToast() {
        ToastManager.showToast(this, "语音验证码发送失败，请稍后重试");
    }

    /**
     * 验证码页(注册、绑定、重置密码)的公共部分: 手机号、重发及语音验证码
     */
    void initSmsCodeViews() {
        // Sets the layout itself, so a subclass calls this instead of setContentView and looks up
        // its own extra views afterwards.
        setContentView(R.layout.lib_login_sms_code);
        // Both extras come from the page that started this one; a missing extra is null, and the
        // title then ends in 'null'.
        mPhone = getIntent().getStringExtra("user_phone");
        mSmsAction = getIntent().getStringExtra("sms_code_action");
        mEtSmsCode = (EditText) findViewById(R.id.login_sms_code);
        ((TextView) findViewById(R.id.login_title)).setText("验证码已发送至 " + mPhone);
        final LoginModel loginModel = new LoginModel(this);
        TextView voice = (TextView) findViewById(R.id.login_sms_voice);
        loginModel.setVoiceCodeTextView(voice);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown right after the call, without waiting for the voice request's
                // outcome.
                loginModel.getVoiceCode(mPhone, mSmsAction);
                showVoiceCodeSendToast();
            }
        });
        findViewById(R.id.login_sms_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend uses the same phone and action as the first request; subclasses route the
                // 'sms_code' reply to dealSmsCodeResp.
                mLoginRequest.getSmsCode(LoginParamBuilder.phoneNumParams(mPhone, mSmsAction));
            }
        });
    }

    /**
     * 处理验证码请求的结果, 发送失败时提示
     */
    void dealSmsCodeResp(JSONObject response) {
        // Any code other than 1 counts as failure, including a missing field, for which optInt
        // gives 0.
        if (response.optInt(LoginRequest.RESPONSE_CODE) != 1) {
            showCannotGetSmsCodeAlert();
        }
    }

    /**
     * 请求失败时的提示
     */
    void showRespMsg(JSONObject response, String defaultMsg) {
        // optString gives an empty string when response_msg is missing, so such a reply shows
        // defaultMsg.
        String msg = response.optString("response_msg");
        ToastManager.showToast(this, msg.length() == 0 ? defaultMsg : msg);
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        // Only clears the loading state; replies are otherwise ignored unless a subclass overrides
        // this.
        hideLoading();
    }

    @Override
    public void requestCompleted(JSONArray response, String name) {
        hideLoading();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String name) {
        hideLoading();
        ToastManager.showToast(this, "网络连接失败，请稍后重试");
    }
}
