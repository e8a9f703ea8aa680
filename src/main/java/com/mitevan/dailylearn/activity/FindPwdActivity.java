/*
 * Requests a password reset by email. The submit button checks the typed address with
 * EmailValidator and, if it passes, calls DailyLearnApi.resetPassword with this activity as
 * listener. The ResponseListener callbacks turn each outcome into a message for resultHandler, and
 * the handler shows a success or failure toast.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.EmailValidator;
import com.mitevan.dailylearn.model.NightMode;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页
 *
 */
public class FindPwdActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    EditText emailInput;
    ImageButton submitButton;

    /**
     * Created once in onCreate and reused for every submit tap.
     */
    private DailyLearnApi api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0){
            setContentView(R.layout.activity_findpwd);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        }else{
            setContentView(R.layout.activity_findpwd);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);
        //设置顶栏标题
        getSupportActionBar().setTitle("找回密码");
        //启用顶栏Home返回
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailInput = (EditText) findViewById(R.id.findpwd_email);
        submitButton = (ImageButton) findViewById(R.id.findpwd_btn);

        api = new DailyLearnApi(this, this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString();
                // An empty or malformed address only shows a toast and sends no request; each
                // valid tap sends a new request.
                if (email.isEmpty() || !EmailValidator.isValid(email)) {
                    Toast.makeText(FindPwdActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    api.resetPassword(email);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) { //ActionBar。- Home图标
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created when the activity is constructed on the main thread, so the toasts run there
     * whatever thread delivers the callback. what 0 means success and any other value failure.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(FindPwdActivity.this, "提交成功，请查看您的邮箱", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FindPwdActivity.this, "提交失败，请检查网络并重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindPwdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(org.json.JSONArray response, String apiName) {

    }

    @Override
    public void requestCompleted(JSONObject response, String apiName) {
        try {
            // A null response produces no toast at all.
            if (response == null) {
                
            } else if (apiName.equals("resetPassword")) {
                // Only a "result" value of exactly "success" counts as success. Any other value, a
                // missing key (which throws JSONException) or a Volley error posts message 1.
                if (response.getString("result").equals("success")) { //提交成功
                    resultHandler.sendEmptyMessage(0);
                } else { //提交失败
                    resultHandler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        resultHandler.sendEmptyMessage(1);

    }
}
