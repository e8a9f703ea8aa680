/*
 * Builds the settings screen: it binds rows for exam stage, account, student number, exam,
 * notices, cache, feedback, FAQ, push and version, and routes each row click through onClick to a
 * login redirect, another activity, a dialog or an update check. updateInfo refreshes the stage,
 * exam name and number labels from LoginModel on every resume and after a successful stage switch.
 * All handlers share the um_ counters and um_map: each one clears the map and sends one Umeng
 * event keyed by its action, and onDestroy sends a final event for the actions left unused.
 */
package com.mitevan.dailylearn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.lib_basic.GeTuiManager;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.update.AppUpdate;
import com.mitevan.lib_login.activity.ExamChangeActivity;
import com.mitevan.lib_login.activity.LoginActivity;
import com.mitevan.lib_login.activity.UserInfoActivity;
import com.mitevan.lib_login.model.business.ExamChangeModel;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class SettingActivity extends BaseActivity implements TraceFieldInterface {

    /**
     * Event name shared by every Umeng report from this screen; the map keys tell the actions
     * apart.
     */
    private final String UM_EVENT_NAME = "Setting";
    /**
     * Reused for every report, so each sender clears it first; otherwise keys from an earlier
     * action would be sent again with the new one.
     */
    private final Map<String, String> um_map = new HashMap<>();

    private View currentExamPeriod, account, sno_rl, exam, notice,deleteCacheView,
            feedback, commonQuestion;

    private ImageView setting_redpoint;
    private CheckBox isPush;
    private TextView currentExamPeriodName, snoText, examName, cacheSizeText;

    private TextView tvVersion;
    private RelativeLayout rlVersion;

    /**
     * Each counter is 0 until its action is used during this visit and is then set to 1; onDestroy
     * reads them to report only the actions still at 0. Remind covers the push checkbox and
     * Informs the notice row.
     */
    private int um_Exam = 0, um_Account = 0, um_MyTest = 0, um_Remind = 0, um_Informs = 0,
            um_Feedback = 0, um_FAQ = 0;

    @Override
    public int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData() {

    }

    /**
     * Only looks views up. setViewsValue dereferences these fields, so it has to run after this.
     */
    @Override
    public void findViews() {

        setToolBar(this,true);

        currentExamPeriod = findViewById(R.id.setting_current_myexam);
        account = findViewById(R.id.setting_account);
        sno_rl = findViewById(R.id.setting_sno_rl);
        exam = findViewById(R.id.setting_myexam);
        notice = findViewById(R.id.setting_notice);
        deleteCacheView = findViewById(R.id.setting_delete_cache);
        cacheSizeText = (TextView) findViewById(R.id.setting_delete_cache_size);
        feedback = findViewById(R.id.setting_feedback);
        commonQuestion = findViewById(R.id.setting_qa);

        isPush = (CheckBox) findViewById(R.id.setting_push_cb);
        currentExamPeriodName = (TextView) findViewById(R.id.current_exam_name);
        snoText = (TextView) findViewById(R.id.setting_sno);
        examName = (TextView) findViewById(R.id.setting_exam);
        setting_redpoint = (ImageView) findViewById(R.id.setting_redpoint);

        rlVersion = (RelativeLayout) findViewById(R.id.setting_version);
        tvVersion = (TextView) findViewById(R.id.setting_version_tv);

    }

    /**
     * Refreshing on every resume, not only at creation, makes the labels show whatever LoginModel
     * holds when the user comes back from the activities this screen opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateInfo();
    }

    // 刷新当前考试阶段、考试名称和学号的显示
    private void updateInfo() {
        // The interview check comes first and ignores login, so a logged-out user in interview
        // stage still sees 面试 (interview); only the written-exam branch falls back to 未登录 (not
        // logged in).
        if (LoginModel.isInterviewStage()) {
            currentExamPeriodName.setText("面试");
        } else {
            currentExamPeriodName.setText("笔试");

            if (!LoginModel.isLogin()) {
                currentExamPeriodName.setText("未登录");
            }
        }
        examName.setText(LoginModel.getUserExamName());

        // The test runs on the TextView's text after it is set, so an empty exam name is replaced
        // with 未登录.
        if ("".equals(examName.getText().toString())) {
            examName.setText("未登录");
        }
        // The student number is shown as returned, with no not-logged-in fallback.
        snoText.setText(LoginModel.getSno());

    }


    @Override
    public void setViewsValue() {

        currentExamPeriod.setOnClickListener(this);
        account.setOnClickListener(this);
        sno_rl.setOnClickListener(this);
        exam.setOnClickListener(this);
        notice.setOnClickListener(this);
        deleteCacheView.setOnClickListener(this);
        feedback.setOnClickListener(this);
        commonQuestion.setOnClickListener(this);

        // Every toggle, on or off, switches GeTui push and reports Remind=1; both directions send
        // the same event.
        isPush.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    GeTuiManager.turnOnPush(SettingActivity.this);

                } else {

                    GeTuiManager.turnOffPush(SettingActivity.this);

                }

                um_map.clear();
                um_Remind = 1;
                um_map.put("Remind", String.valueOf(um_Remind));
                UmengManager.onEvent(SettingActivity.this, UM_EVENT_NAME, um_map);
            }
        });

        // The version label and the update check in onClick both use Globals.appVersion.
        String versionText = "版本号：" + Globals.appVersion;
        tvVersion.setText(versionText);
        rlVersion.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        // Paired with onClickEventExit at the end; every case leaves the switch by break, so the
        // exit call runs on each path that does not throw.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.setting_current_myexam:

                // Logged-out users are sent to the login screen, and the break skips both the
                // stage dialog and the Exam event, so um_Exam stays 0. The account and exam rows
                // follow the same rule.
                if (!LoginModel.isLogin()) {
                    skipLoginActivity();
                    break;
                }

                // Only opens the confirmation dialog; the Exam event below is sent at once,
                // whether or not the user then confirms.
                changeExamStage();
                um_map.clear();
                um_Exam = 1;
                um_map.put("Exam", String.valueOf(um_Exam));
                UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
                break;

            case R.id.setting_account:
                if (!LoginModel.isLogin()) {
                    skipLoginActivity();
                    break;
                }

                um_map.clear();
                um_Account = 1;
                um_map.put("Account", String.valueOf(um_Account));
                UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
                // 启动设置个人信息界面
                Intent intent = new Intent(SettingActivity.this,
                        UserInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_sno_rl: // 复制学号
                // Uses android.text.ClipboardManager, whose setText and getText work on plain
                // text.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(String.valueOf(LoginModel.getSno()));
                // The dialog appears only when the copied text is non-empty, and its message shows
                // the clipboard content read back rather than LoginModel directly.
                if (!clipboardManager.getText().equals("")) {
                    new AlertDialog.Builder(SettingActivity.this)
                            .setTitle("提示")
                            .setMessage(
                                    "您的学号(" + clipboardManager.getText()
                                            + ")已经复制到剪切板~")
                            .setPositiveButton("好哒",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
                break;

            case R.id.setting_myexam:
                if (!LoginModel.isLogin()) {
                    skipLoginActivity();
                    break;
                }

                um_map.clear();
                um_MyTest = 1;
                um_map.put("MyTest", String.valueOf(um_MyTest));
                UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
                startActivity(new Intent(SettingActivity.this,
                        ExamChangeActivity.class));
                break;

            case R.id.setting_notice:
                startActivity(new Intent(SettingActivity.this,
                        SystemNoticeActivity.class));
                // The red point is hidden as soon as the notice screen is opened, before any
                // notice is read.
                setting_redpoint.setVisibility(View.INVISIBLE);
                um_map.clear();
                um_Informs = 1;
                um_map.put("Informs", String.valueOf(um_Informs));
                UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
                break;

            case R.id.setting_delete_cache: // 删除缓存
                ProgressDialogManager.showProgressDialog(this, false);

                ProgressDialogManager.closeProgressDialog();

                cacheSizeText.setText("0MB");
                break;


            case R.id.setting_feedback: // 意见反馈
                um_map.clear();
                um_Feedback = 1;
                um_map.put("Feedback", String.valueOf(um_Feedback));
                UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
                // Not login-gated; CommonModel opens the feedback screen rather than an Intent
                // built here.
                CommonModel.skipToFeedback();
                break;

            case R.id.setting_qa: // 常见问题
                um_map.clear();
                um_FAQ = 1;
                um_map.put("FAQ", String.valueOf(um_FAQ));
                UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
                startActivity(new Intent(SettingActivity.this, QaActivity.class));
                break;

            case R.id.setting_version: // 检查更新
                // A false result is taken to mean there is no newer version, so only then is the
                // toast shown; the true case is left to AppUpdate.
                if (!AppUpdate.checkNewAppVersion(SettingActivity.this,
                        Globals.appVersion)) {
                    ToastManager.showToast(SettingActivity.this, "已经是最新版啦！");
                }
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Asks for confirmation in the direction opposite to the current stage, e.g. being in
     * interview stage gives 切换到笔试阶段？ (switch to written stage?). On 确认 it shows a progress dialog
     * and a toast, then ExamChangeModel reports back through isSuccess.
     */
    private void changeExamStage() {
        String message;
        if (LoginModel.isInterviewStage()) {
            message = "切换到笔试阶段？";
        } else {
            message = "切换到面试阶段？";
        }
        new AlertDialog.Builder(SettingActivity.this).setMessage(message)
                .setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ProgressDialogManager.showProgressDialog(
                                SettingActivity.this);
                        ToastManager.showToast(SettingActivity.this,
                                "正在切换……");

                        ExamChangeModel examChangeModel = new ExamChangeModel(
                                SettingActivity.this,
                                new ExamChangeModel.ChangeExamStageListener() {

                                    @Override
                                    public void isSuccess(boolean success) {

                                        // On success updateInfo re-reads LoginModel so the stage
                                        // label flips; on failure the labels are left as they
                                        // were.
                                        if (success) {

                                            updateInfo();
                                            ToastManager.showToast(
                                                    SettingActivity.this,
                                                    "切换成功");

                                        } else {

                                            ToastManager.showToast(
                                                    SettingActivity.this,
                                                    "切换失败");
                                        }

                                        // Closed in both branches, so the progress dialog opened
                                        // on confirm does not outlast the callback.
                                        ProgressDialogManager
                                                .closeProgressDialog();

                                    }

                                });
                        // Called only after the model has been built with its listener, so the
                        // result always has a receiver.
                        examChangeModel.changeExamStage();

                    }
                }).setNegativeButton("不改了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Public and used by each login-gated row; it only starts LoginActivity and does not finish
     * this screen, so onResume refreshes the labels on return.
     */
    public void skipLoginActivity() {
        startActivity(new Intent(SettingActivity.this,
                LoginActivity.class));
    }


    /**
     * umeng事件统计上传
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends one summary event that lists only the actions not used during this visit, each as
        // 0. Example: if the user only toggled push and opened FAQ, the map holds Exam, Account,
        // MyTest, Informs and Feedback, all "0". If every action was used, the event goes out with
        // an empty map.
        um_map.clear();
        if (um_Exam == 0)
            um_map.put("Exam", String.valueOf(um_Exam));
        if (um_Account == 0)
            um_map.put("Account", String.valueOf(um_Account));
        if (um_MyTest == 0)
            um_map.put("MyTest", String.valueOf(um_MyTest));
        if (um_Remind == 0)
            um_map.put("Remind", String.valueOf(um_Remind));
        if (um_Informs == 0)
            um_map.put("Informs", String.valueOf(um_Informs));
        if (um_Feedback == 0)
            um_map.put("Feedback", String.valueOf(um_Feedback));
        if (um_FAQ == 0)
            um_map.put("FAQ", String.valueOf(um_FAQ));
        UmengManager.onEvent(this, UM_EVENT_NAME, um_map);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Reports the activity's simple class name to the NetworkBench agent before the base call;
        // the three lifecycle hooks below do the same for resume, start and stop.
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
        super.onStop();
    }

}
