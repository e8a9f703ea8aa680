/*
 * Exam selection screen, acting as the IExamChangeView side of ExamChangeModel, which holds the
 * areas, the selected item and the from value. The stage is kept statically in
 * ExamChangeConstants, starting from LoginModel.isInterviewStage. Each stage switch clears the
 * selection and reloads the list, and showExamList then builds a new adapter from mAreas. Submit
 * sets the exam only when an item is selected. Back is allowed only when the model permits
 * skipping.
 */
package com.mitevan.lib_login.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.adapter.ExamAreaAdapter;
import com.mitevan.lib_login.model.business.ExamChangeConstants;
import com.mitevan.lib_login.model.business.ExamChangeModel;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.view.IExamChangeView;

/**
 * 选择考试页: 笔试/面试两个列表, 选中后设置考试
 */
public class ExamChangeActivity extends LoginBaseActivity implements IExamChangeView,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ExamChangeModel mExamChangeModel;
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_login_exam_change);
        mExamChangeModel = new ExamChangeModel(this);
        mExamChangeModel.mFrom = getIntent().getStringExtra("from");
        // Cleared on every start, so a value left by an earlier visit is not used.
        ExamChangeConstants.from = "";
        ExamChangeConstants.stage = LoginModel.isInterviewStage() ? "interview" : "written";
        mGridView = (GridView) findViewById(R.id.exam_grid);
        mGridView.setOnItemClickListener(this);
        findViewById(R.id.exam_stage_written).setOnClickListener(this);
        findViewById(R.id.exam_stage_interview).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
        mExamChangeModel.getExamList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_submit) {
            if (mExamChangeModel.isExamItemSelected()) {
                mExamChangeModel.setExam();
            } else {
                showSelectExamToast();
            }
        } else {
            // Only the two stage buttons and submit use this listener, so any other id here is a
            // stage button: interview, or else written.
            ExamChangeConstants.stage = id == R.id.exam_stage_interview ? "interview" : "written";
            // The old TextView belongs to the grid being replaced, so it must not be recoloured
            // later.
            mExamChangeModel.mCurSelectedTv = null;
            mExamChangeModel.getExamList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The previous item is restored before the new one is recorded; otherwise the old
        // highlight would stay.
        TextView previous = mExamChangeModel.getCurSelectedTv();
        if (previous != null) {
            setItemColor(previous, getResources().getColor(R.color.exam_item_bg));
        }
        mExamChangeModel.selectExamItem(view);
        setItemColor((TextView) view, getResources().getColor(R.color.login_exam_selected));
    }

    private void setItemColor(TextView tv, int color) {
        ((GradientDrawable) tv.getBackground().mutate()).setColor(color);
    }

    @Override
    public void onBackPressed() {
        // Without a selectable skip, back only shows the reminder toast and the screen stays.
        if (mExamChangeModel.isCanSkip()) {
            super.onBackPressed();
        } else {
            showSelectExamToast();
        }
    }

    @Override
    public void showGPSArea(String provinceName) {
        ((TextView) findViewById(R.id.exam_gps_tv)).setText("当前定位：" + provinceName);
    }

    @Override
    public void showExamList() {
        // A new adapter per load, so a stage switch fully replaces the items.
        mGridView.setAdapter(new ExamAreaAdapter(this, mExamChangeModel.mAreas));
    }

    @Override
    public void showSelectExamToast() {
        ToastManager.showToast(this, "请选择考试");
    }

    @Override
    public void showSelectExamFailToast() {
        ToastManager.showToast(this, "设置考试失败，请重试");
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
