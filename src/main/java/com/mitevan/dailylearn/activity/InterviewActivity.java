/*
 * Shows daily interview questions one at a time, moving between them with pull-to-refresh and
 * load-more gestures. Each onResume asks either for the single interview named by the interview_id
 * extra, with paging turned off, or for the latest LIST_COUNT interviews. Responses are passed by
 * request name to InterviewModel together with this activity. A gesture shifts position and, one
 * second later through the handler, dealInterviewPosition either shows that item, fetching its
 * answers when missing, or, if position left the list, clamps it and requests another page
 * anchored on the edge item's id.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.InterviewListAdapter;
import com.mitevan.dailylearn.interfaces.ICommonCallback;
import com.mitevan.dailylearn.model.business.InterviewModel;
import com.mitevan.dailylearn.netdata.InterviewM;
import com.mitevan.dailylearn.network.ParamBuilder;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class InterviewActivity extends BaseActivity implements ICommonCallback, TraceFieldInterface {
    /**
     * Delay in milliseconds before a gesture's new position is processed.
     */
    private final int DEAL_REFLESH_DATE_DELAY = 1000; // 加载下一页延时
    private final int DEAL_LIST_DATA = 1002; // 处理列表数据
    private final int LIST_COUNT = 20; //每页获取个数
    /**
     * Index of the item the adapter shows. After a gesture it may briefly be -1 or equal the list
     * size until dealInterviewPosition clamps it.
     */
    public int position = 0; // 滑动到position页
    public boolean isPush;// 是否加载下一页
    public boolean isPull;// 是否加载上一页
    private String mFrom; //"" "History" "Favorite"
    /**
     * A value of -1 means no single interview was requested, so normal paging applies.
     */
    private int interviewId; //由外部传入的Id 只显示一页

    public List<InterviewM> interviewMList; // 数据集合

    //UI
    public XListView listView; //列表
    public InterviewListAdapter adapter; //面试列表适配器

    @Override
    public int getContentViewId() {

        return R.layout.activity_interview;
    }

    @Override
    public void initData() {
        setToolBar(this, true);
        mFrom = getIntent().getStringExtra("mFrom");
        if ("History".equals(mFrom))
            setTitle("历史");
        else if ("Favorite".equals(mFrom))
            setTitle("收藏");
        else
            setTitle("每日一面");

        interviewId = getIntent().getIntExtra("interview_id",-1);

        interviewMList = new ArrayList<>();
        adapter = new InterviewListAdapter(interviewMList,this,this);
    }

    @Override
    public void findViews() {
        listView = (XListView) findViewById(R.id.listView);

    }

    @Override
    public void setViewsValue() {
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down steps to the previous item. stopRefresh hides the header at once, and
                // the move is handled a second later.
                position--;
                listView.stopRefresh();
                isPull = true;
                handler.sendEmptyMessageDelayed(DEAL_LIST_DATA, DEAL_REFLESH_DATE_DELAY);

            }

            @Override
            public void onLoadMore() {
                position++;
                listView.stopLoadMore();
                isPush = true;
                handler.sendEmptyMessageDelayed(DEAL_LIST_DATA, DEAL_REFLESH_DATE_DELAY);
            }
        });
        listView.setAdapter(adapter);
    }

    public void updateData(){
        // With an id the request asks for exactly one item by that id and both gestures are
        // disabled; otherwise it sends an empty id and LIST_COUNT.
        if (interviewId != -1) {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
            mRequest.getInterView(ParamBuilder.getDailyInterviews(String.valueOf(interviewId), 1));
        } else {
            listView.setPullLoadEnable(true);
            mRequest.getInterView(ParamBuilder.getDailyInterviews("", LIST_COUNT));
        }

        ProgressDialogManager.showProgressDialog(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        updateData();
    }

    @Override
    public void requestCompleted(JSONObject obj, String url) {
        ProgressDialogManager.closeProgressDialog();
        // The url is the request name and picks which InterviewModel handler parses the payload;
        // for other names only the dialog is closed.
        if ("get_daily_interview".equals(url)) {
            InterviewModel.dealInterviewResp(obj, this);
        } else if ("get_interview_answers".equals(url)) {
            InterviewModel.dealAnswers(obj, this);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so delayed messages are handled
     * on the UI thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_LIST_DATA:
                    dealInterviewPosition();
                    break;

            }
        };
    };

    /**
     * interview 滚动position处理
     */
    public void dealInterviewPosition() {
        // Pulled above the first item: position resets to 0 and a page is requested anchored on
        // the first item's id, or on an empty id when the list is empty.
        if (position < 0) {
            position = 0;
            ProgressDialogManager.showProgressDialog(InterviewActivity.this);
            String id =interviewMList.size() != 0 ?
                    String.valueOf(interviewMList.get(position).getId()) : "";
            mRequest.getInterView(ParamBuilder.getDailyInterviews(id, LIST_COUNT));
        } else if (position >= interviewMList.size()) {
            // Moved past the end: with 20 items position goes back to 19 and a page is requested
            // anchored on that item's id. With an empty list position becomes -1 and the id is
            // empty.
            position = interviewMList.size() - 1;
            ProgressDialogManager.showProgressDialog(InterviewActivity.this);
            String id = interviewMList.size() != 0 ?
                    String.valueOf(interviewMList.get(position).getId()) : "";
            mRequest.getInterView(ParamBuilder.getDailyInterviews(id, LIST_COUNT));
        } else {
            // Answers are fetched only for the item being shown, and only when it has none yet.
            if (interviewMList.get(position).getAnswersList() == null
                    || interviewMList.get(position).getAnswersList().size() == 0) {
                mRequest.getInterviewAnswers(ParamBuilder.getDailyInterviewAnswers(interviewMList.get(position).getQuestion_id()));
            }
            // Clears both gesture flags, redraws the adapter at the new index and scrolls back to
            // the top.
            isPull = false;
            isPush = false;
            adapter.setIndex(position);
            adapter.notifyDataSetChanged();
            listView.setSelectionAfterHeaderView();
            listView.setSelection(0);
        }
    }

    @Override
    public void callback(boolean canPull) {
        listView.setPullLoadEnable(canPull);
        listView.setPullRefreshEnable(canPull);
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
