/*
 * Shows daily questions one at a time from the page held in questionMList, with position as the
 * index of the one on screen. Pulling down or pushing up moves position by one. After a one-second
 * delayed handler message, dealQuestionPosition either shows that question or, when position runs
 * past either end, clamps it and requests another page of 20 from the question at that end.
 * Replies arrive through requestCompleted and are handed to DailyQuestionModel together with this
 * activity. The DailyNote Umeng event begins when a question is shown and ends on each swipe.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.QuestionListAdapter;
import com.mitevan.dailylearn.interfaces.ISkipCallback;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.dailylearn.model.business.DailyQuestionModel;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.network.ParamBuilder;
import com.mitevan.dailylearn.view.QuestionListView;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.UmengManager;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 每日一题详情页
 */
@NBSInstrumented
public class QuestionActivity extends BaseActivity implements ISkipCallback, TraceFieldInterface{
    public QuestionListView mListView;
    public QuestionListAdapter adapter;
    public List<QuestionM> questionMList;
    /**
     * Used as the message code of the delayed handler message, not as its delay; the delay is
     * passed separately as 1000 ms.
     */
    private final int DEAL_REFLESH_DATE_DELAY = 1000;
    /**
     * Page size used by all list requests here; the detail request asks for 1.
     */
    private final int LIST_COUNT = 20;
    private String mType;
    private String mFrom;
    private int topic_id;
    /**
     * Swipes move this by one and can leave it at -1 or at the list size until
     * dealQuestionPosition clamps it.
     */
    public int position = 0;
    /**
     * isPull and isPush record the direction of the last swipe; they stay set while a page request
     * is pending and are cleared only when a question is shown.
     */
    public boolean isPull;
    public boolean isPush;
    private View parentView;
    public final String UM_EVENT_ID = "DailyNote";
    @Override
    public int getContentViewId() {
        return R.layout.activity_question;
    }

    /**
     * Reads mListView, so findViews must have run first; the adapter built here is attached in
     * setViewsValue, which must come after.
     */
    @Override
    public void initData() {
        setToolBar(this, true);
        mFrom = getIntent().getStringExtra("mFrom");
        topic_id = getIntent().getIntExtra("topic_id", -1);
        mType = getIntent().getStringExtra("type");
        // Any other mFrom value, including a missing extra, is treated as Main; only the False
        // case gives the list a reference to this activity.
        if ("History".equals(mFrom)) {
            setTitle("历史");
        } else if ("False".equals(mFrom)) {
            setTitle("错题");
            mListView.setActivity(this);
        } else if ("Favorite".equals(mFrom)) {
            setTitle("收藏");
        } else {
            setTitle("每日一题");
            mFrom = "Main";
        }

        mListView.setCategory(mFrom);
        questionMList = new ArrayList<>();
        adapter = new QuestionListAdapter(this, questionMList, position);
        // A detail request loads one question for topic_id (-1 when the extra is missing) and
        // turns off both swipes; otherwise the first page is loaded from no starting id with
        // loading more turned on.
        if ("question_detail".equals(mType)) {
            mRequest.getDailyQuestion(ParamBuilder.getDailyQuestion(topic_id, "forward",
                    1, ""));
            mListView.setPullRefreshEnable(false);
            mListView.setPullLoadEnable(false);
        } else {
            mRequest.getDailyQuestions(ParamBuilder.getDailyQuestions("", "forward",
                    LIST_COUNT,""));
            mListView.setPullLoadEnable(true);
        }
        ProgressDialogManager.showProgressDialog(this);
    }

    @Override
    public void findViews() {
        parentView = findViewById(R.id.parentView);
        mListView = (QuestionListView) findViewById(R.id.listView);
    }

    @Override
    public void setViewsValue() {
        mListView.setParentView(parentView);
        mListView.setAdapter(adapter);
        mListView.setISkipCallback(this);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mListView.stopRefresh();
                position--;
                isPull = true;
                handler.sendEmptyMessageDelayed(DEAL_REFLESH_DATE_DELAY, 1000);
                UmengManager.onEventEnd(QuestionActivity.this, UM_EVENT_ID);

            }

            @Override
            public void onLoadMore() {
                mListView.stopLoadMore();
                position++;
                isPush = true;
                handler.sendEmptyMessageDelayed(DEAL_REFLESH_DATE_DELAY, 1000);
                UmengManager.onEventEnd(QuestionActivity.this, UM_EVENT_ID);
            }
        });
    }

    @Override
    public void requestCompleted(JSONObject response, String url) {
        if ("get_daily_questions".equals(url)) {
            DailyQuestionModel.dealQuestionsResp(response, this);
        } else if ("get_daily_question".equals(url)) {
            DailyQuestionModel.dealQuestionResp(response, this);
        }
        // The progress dialog closes after any reply, whatever its key.
        ProgressDialogManager.closeProgressDialog();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_REFLESH_DATE_DELAY:
                    dealQuestionPosition();
                    break;
            }
        }
    };

    public void dealQuestionPosition() {
        // Example: pulling at position 0 gives -1, so position becomes 0 and 20 questions
        // afterward from the first item's id are requested; on an empty list the id stays empty.
        if (position < 0) {
            position = 0;
            ProgressDialogManager.showProgressDialog(QuestionActivity.this);
            String questionId = "";
            if (questionMList.size() != 0) {
                questionId = String.valueOf(questionMList.get(position).getId());
            }
            mRequest.getDailyQuestions(ParamBuilder.getDailyQuestions(questionId,
                    "afterward", LIST_COUNT, ""));
        } else if (position >= questionMList.size()) {
            position = questionMList.size() - 1;
            ProgressDialogManager.showProgressDialog(QuestionActivity.this);
            String questionId = "";
            if (questionMList.size() != 0) {
                questionId = String.valueOf(questionMList.get(position).getId());
            }
            mRequest.getDailyQuestions(ParamBuilder.getDailyQuestions(questionId,
                    "forward", LIST_COUNT, ""));
        } else {
            isPull = false;
            isPush = false;
            adapter.setIndex(position);
            mListView.setData(questionMList.get(position));
            adapter.notifyDataSetChanged();
            mListView.setSelectionAfterHeaderView();
            mListView.setSelection(0);

            // When CommonModel reports the mark version tip, VersionTipActivity opens over the
            // question with type mark.
            if (CommonModel.getVersionTip("version_tip_mark")) {
                Intent intent = new Intent(QuestionActivity.this, VersionTipActivity.class);
                intent.putExtra("type","mark");
                startActivity(intent);
            }

            UmengManager.onEventBegin(QuestionActivity.this, UM_EVENT_ID);
        }
    }

    @Override
    public void skip(int nid) {
        // Non-positive ids, such as the -1 default from onActivityResult, are ignored.
        if (nid > 0) {
            int questionPosition = DailyQuestionModel.getQuestionLocalPosition(this, nid);
            // -1 means the question is not in the loaded list, so a page starting at it is
            // requested instead of moving position.
            if (questionPosition != -1) {
                position = questionPosition;
                dealQuestionPosition();
            } else {
                ProgressDialogManager.showProgressDialog(this);
                mRequest.getDailyQuestions(ParamBuilder.getDailyQuestion(nid, "forward",
                        LIST_COUNT, ""));
            }
        }
    }

    /**
     * CalendarActivity (started by the list header for request 10) answers result 10 with the
     * chosen date's question_id: that question is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == DailyQuestionModel.ACTIVITY_SKIP_CODE_CALENDAR && data != null)
            skip(data.getIntExtra("question_id", -1));
    }

    /**
     * Lifecycle events are reported to the NBS agent under the simple class name before super
     * runs.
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
