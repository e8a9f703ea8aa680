/*
 * Shows a month calendar screen whose data loading and taps are all handled by one CalendarModel.
 * initData creates the model, sets it to today and starts obtaining calendar data. findViews
 * installs the toolbar with an up arrow and looks up the card and the skip-to-bookmark text.
 * setViewsValue then registers the model as click listener on both month arrows and that text, so
 * it needs both the model and the views to exist already. The remaining overrides report each
 * lifecycle step to the NBS trace engine before calling super.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.business.CalendarModel;
import com.mitevan.dailylearn.view.calendar.CalendarCard;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Calendar;

@NBSInstrumented
public class CalendarActivity extends BaseActivity implements TraceFieldInterface {

    /** UI */
    public CalendarCard mCalendarCard;
    public TextView mTvSkipToBookMark;

    /** Data */
    public CalendarModel mCalendarModel;

    @Override
    public int getContentViewId() {

        return R.layout.activity_calendar;
    }

    @Override
    public void initData() {
        mCalendarModel = new CalendarModel(this);
        // Calendar.getInstance gives the current moment in the device's default time zone and
        // locale.
        mCalendarModel.setCurDate(Calendar.getInstance());
        mCalendarModel.obtainCalendarData();
    }

    @Override
    public void findViews() {
        setToolBar(this, true);

        mCalendarCard = (CalendarCard) findViewById(R.id.calendar);
        mTvSkipToBookMark = (TextView) findViewById(R.id.calendar_skiptobookmark);
    }

    @Override
    public void setViewsValue() {
        mCalendarCard.getArrowLeft().setOnClickListener(mCalendarModel);
        mCalendarCard.getArrowRight().setOnClickListener(mCalendarModel);
        mTvSkipToBookMark.setOnClickListener(mCalendarModel);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getSimpleName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
        super.onStop();
    }
}
