package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.fragment.DailyInterviewFragment;
import com.mitevan.dailylearn.fragment.HotPoliticFragment;
import com.mitevan.dailylearn.fragment.RecordFragment;
import com.mitevan.dailylearn.model.business.MainModel;
import com.mitevan.dailylearn.utils.GradeUtil;
import com.mitevan.lib_course.coursecenter.CourseFragment;
import com.mitevan.lib_course.opencourse.fragment.OpenCourseFragment;
import com.mitevan.lib_login.model.business.LoginModel;

import org.json.JSONObject;

/**
 * The newer generation's main screen: tab buttons switch (hide/show) among the interview, hot
 * politics, course centre, open-course and Mine fragments, each made on its first visit. It keeps the global
 * settings, offers the rating prompt, runs lib_login's checks when it comes back with another account
 * and, from the calendar (result 10), opens the chosen date's question.
 */
public class MainActivity extends BaseActivity {

    public View courseButton;
    private View interviewButton, hotPoliticButton, openCourseButton, recordButton, selectedButton;
    private Fragment shownFragment;
    private Fragment[] fragments = new Fragment[5];
    private boolean resumedOnce;

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void findViews() {
        setToolBar(this, false);
        interviewButton = findViewById(R.id.main_tab_interview);
        hotPoliticButton = findViewById(R.id.main_tab_hotpolitic);
        courseButton = findViewById(R.id.main_tab_course);
        openCourseButton = findViewById(R.id.main_tab_opencourse);
        recordButton = findViewById(R.id.main_tab_record);
    }

    @Override
    public void initData() {
        // The shares, the interview purchase and the update check read these settings.
        mRequest.getGlobalSetting();
        MainModel.dealGrade(this);
    }

    @Override
    public void setViewsValue() {
        interviewButton.setOnClickListener(this);
        hotPoliticButton.setOnClickListener(this);
        courseButton.setOnClickListener(this);
        openCourseButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        interviewButton.performClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == interviewButton) switchTab(0, v, "每日一面");
        else if (v == hotPoliticButton) switchTab(1, v, "热点时政");
        else if (v == courseButton) switchTab(2, v, "课程中心");
        else if (v == openCourseButton) switchTab(4, v, "公开课");
        else if (v == recordButton) switchTab(3, v, "我的");
    }

    private void switchTab(int index, View button, String title) {
        if (fragments[index] == null) fragments[index] = getSupportFragmentManager().findFragmentByTag("tab" + index);
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new DailyInterviewFragment() : index == 1 ? new HotPoliticFragment()
                    : index == 2 ? new CourseFragment() : index == 4 ? new OpenCourseFragment() : new RecordFragment();
        }
        Fragment target = fragments[index];
        if (target != shownFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (shownFragment != null) transaction.hide(shownFragment);
            else for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (restored != null && restored != target) transaction.hide(restored);
            }
            if (target.isAdded()) transaction.show(target);
            else transaction.add(R.id.main_content, target, "tab" + index);
            transaction.commit();
            shownFragment = target;
        }
        if (selectedButton != null) selectedButton.setSelected(false);
        button.setSelected(true);
        selectedButton = button;
        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back with another account (from login): its checks (mobile, exam, merged, user info) run here.
        if (MainModel.getUserStatusIsChanged("main_login_user") && resumedOnce && LoginModel.isLogin()) {
            new LoginModel(this).commonCheck();
        }
        // Back from the market or from login, the rating goes on where it stands.
        if (resumedOnce && !GradeUtil.isGradeAlert()) MainModel.dealGrade(this);
        resumedOnce = true;
    }

    @Override
    public void requestCompleted(JSONObject response, String requestType) {
        if ("get_rate_course".equals(requestType)) {
            MainModel.dealRateCourseResp(response, this);
        } else if ("global_setting".equals(requestType)) {
            Globals.sharedPreferences.edit().putString("global_setting", response.toString()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10 && data != null) {
            Intent intent = new Intent(this, QuestionActivity.class);
            intent.putExtra("topic_id", data.getIntExtra("question_id", -1));
            intent.putExtra("type", "question_detail");
            startActivity(intent);
        }
    }
}
