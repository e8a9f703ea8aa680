/*
 * Offers the paid daily interview feature. A tap on the open button sends a signed-out user to
 * LoginActivity. For a signed-in user who has not yet opened the feature, it shows a pay choice
 * for the interview product whose id comes from the cached global settings JSON. A handler message
 * with code 1 runs the payment success path, which marks the feature as opened in LoginModel and
 * closes the screen. isClick and um_map are shared by the click, success and destroy paths, so the
 * InterviewCover event reports what the user did.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.netdata.GlobalSettingResp;
import com.mitevan.dailylearn.utils.AlertManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.activity.LoginActivity;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 开通面试界面
 */
@NBSInstrumented
public class OpenInterviewActivity extends BaseActivity implements TraceFieldInterface{
    public View interviewGuide;
    private View payClick;
    /**
     * 0 until the open button is tapped, then 1; onDestroy sends this value as the Action of the
     * analytics event.
     */
    private int isClick = 0;
    private final String UM_EVENT_NAME = "InterviewCover";
    /**
     * Reused for every event this screen sends, so each put overwrites the previous Action value.
     */
    private final Map<String,String> um_map = new HashMap<>();
    private GlobalSettingResp globalSettingResp;
    /**
     * Stays 0 unless a parsed global setting supplies an interview id; if a later tap fails to
     * parse, the id from an earlier tap is kept.
     */
    private int productId;

    @Override
    public int getContentViewId() {
        return R.layout.activity_open_interview;
    }

    @Override
    public void initData() {
        setToolBar(this, true);
    }

    @Override
    public void findViews() {
        interviewGuide = findViewById(R.id.interviewGuide);
        payClick = findViewById(R.id.btn_open_interview);
    }

    @Override
    public void setViewsValue() {
        payClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_interview:
                // Set before any check, so a tap counts even when the user is sent to login or
                // nothing else happens.
                isClick = 1;
                if (LoginModel.isLogin()) {
                    if (!LoginModel.isOpenDailyInterview()) {
                        String generStr = Globals.sharedPreferences
                                .getString("global_setting", "");
                        // Without cached global settings there is no product id to sell, so the
                        // tap ends here.
                        if ("".equals(generStr)) {
                            return;
                        } else {
                            globalSettingResp =
                                    GsonManager.getModel(
                                            generStr, GlobalSettingResp.class);
                            if (null != globalSettingResp) {
                                productId = globalSettingResp.getInterview_id();
                            }
                            // Runs even if parsing returned null, in which case productId is
                            // whatever it held before (0 on a first tap).
                            AlertManager.showChoicePay(this, productId);
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(OpenInterviewActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理支付成功事件
     */
    public void dealPaySuccess() {
        // Action 2 marks a completed purchase; onDestroy later sends the same event again with
        // Action set to isClick.
        um_map.put("Action", String.valueOf(2));
        UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
        ToastManager.showToast(this, "支付成功");
        LoginModel.setOpenDailyInterview();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        um_map.put("Action", String.valueOf(isClick));
        UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
    }

    /**
     * Message code 1 is the only one acted on; other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dealPaySuccess();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Each lifecycle override reports the event to the NBS agent under the simple class name
     * before calling super.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());  super.onStart();  }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());  super.onStop();  }
}
