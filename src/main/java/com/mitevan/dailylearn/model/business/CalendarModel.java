/*
 * Loads a month of topic data for the calendar screen, caches it, and pushes it to the activity's
 * calendar card. setCurDate must run before obtainCalendarData. obtainCalendarData either requests
 * the month through DailyRequest while a progress dialog shows, or redraws at once from the cache
 * when that month is already stored. The reply comes back through requestCompleted, which parses
 * it and merges the topics into the shared map. Clicks on the arrows move mCurDate by one month
 * and reload, and the bookmark click returns the saved bookmark id to the caller as the activity
 * result.
 */
package com.mitevan.dailylearn.model.business;

import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.CalendarActivity;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionResp;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarModel implements View.OnClickListener, RequestCallback {

    private CalendarActivity mCalendarActivity;
    /**
     * Holds two kinds of keys: each topic's own date string, and "yyyy-MM" month markers that map
     * to an empty QuestionM; only the marker decides whether a month still has to be fetched.
     */
    private HashMap<String, QuestionM> mCalendarData;
    /**
     * Changed in place by onClick, so the card and the next request both see the shifted month.
     */
    private Calendar mCurDate;
    private DailyRequest mDailyRequest;

    public CalendarModel(CalendarActivity calendarActivity) {
        mCalendarActivity = calendarActivity;
        mDailyRequest = new DailyRequest(mCalendarActivity, this);
    }

    /**
     * 设置日期
     * @param curDate 传入日期
     */
    public void setCurDate(Calendar curDate) {
        mCurDate = curDate;
    }

    /**
     * 月历数据
     */
    public void obtainCalendarData() {
        if (mCurDate != null) {
            // A month counts as cached only when its "yyyy-MM" marker is present, so a month that
            // returned no topics is still not fetched again.
            if (mCalendarData == null || !mCalendarData.containsKey(Utils.dateToString(mCurDate.getTime(), "yyyy-MM"))) {
                ProgressDialogManager.showProgressDialog(mCalendarActivity);
                String month = Utils.dateToString(mCurDate.getTime(), "yyyy-MM");
                mDailyRequest.getCalendarData(Utils.dateToString(mCurDate.getTime(), "yyyy-MM"));
            } else {
                notifyCalendarCardChanges();
            }
        }
    }

    /**
     * 处理月历数据
     * @param calendar 月历数据
     */
    private void showCalendar(QuestionResp calendar) {
        // Only response code 1 is success; any other code, or a null topics list, leaves the cache
        // unchanged and the card is not redrawn.
        if (calendar != null && calendar.getResponse_code() == 1) {
            List<QuestionM> topics = calendar.getTopics();
            if (topics != null) {
                if (mCalendarData == null) {
                    mCalendarData = new HashMap<>();
                }
                for (QuestionM topic : topics) {
                    if (topic != null) {
                        mCalendarData.put(topic.getDate(), topic);
                    }
                }
                // The marker is written after the topics, so the month is recorded even when its
                // topic list is empty.
                mCalendarData.put(Utils.dateToString(mCurDate.getTime(), "yyyy-MM"), new QuestionM());
                notifyCalendarCardChanges();
            }
        }
    }

    /**
     * 将日历数据传于日历卡
     */
    private void notifyCalendarCardChanges() {
        mCalendarActivity.mCalendarCard.setDateDisplay(mCurDate);
        mCalendarActivity.mCalendarCard.setTopicDataMap(mCalendarData);
        mCalendarActivity.mCalendarCard.notifyChanges();
    }

    /**
     * 返回到DailyQuestionFragment
     * @param questionId 返回的questionId
     */
    public void skipToDailyQuestion(int questionId) {
        Intent intent = new Intent(mCalendarActivity, MainActivity.class);
        intent.putExtra("question_id", questionId);
        // Result code 10 matches DailyQuestionModel.ACTIVITY_SKIP_CODE_CALENDAR; the caller reads
        // the id from "question_id".
        mCalendarActivity.setResult(10, intent);
        mCalendarActivity.finish();
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {
        if ("get_calendar_data".equals(tag)) {
            showCalendar(GsonManager.getModel(response, QuestionResp.class));
        }

        // Closed for every tag, and only after parsing, so the dialog stays up while the card is
        // filled.
        ProgressDialogManager.closeProgressDialog();
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
        ProgressDialogManager.closeProgressDialog();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String tag) {
        ToastManager.showToast(mCalendarActivity, "网络异常，请检查网络设置");
        ProgressDialogManager.closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.cardArrowLeft) {
            // Calendar.add carries into the year, so one step back from January gives December of
            // the year before.
            mCurDate.add(Calendar.MONTH, -1);
            obtainCalendarData();
        } else if (v.getId() == R.id.cardArrowRight) {
            mCurDate.add(Calendar.MONTH, 1);
            obtainCalendarData();
        } else if (v.getId() == R.id.calendar_skiptobookmark) {
            // getMarkId gives -1 when no bookmark is saved, and that -1 is passed on as the
            // question id.
            skipToDailyQuestion(DailyQuestionModel.getMarkId());
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
