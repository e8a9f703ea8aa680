/*
 * Pages through daily interview questions one at a time: pull-to-refresh steps position back,
 * load-more steps it forward, and a one-second delayed handler message then runs
 * dealInterviewPosition. That method either shows the question at the new index or, when the index
 * has left the list, clamps it and requests more interviews keyed by the edge item's id.
 * requestCompleted hands each response to InterviewModel by request type, and every resume
 * refetches with an empty id.
 */
package com.mitevan.dailylearn.fragment;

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
import com.mitevan.lib_basic.UmengManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DailyInterviewFragment extends BaseFragment implements ICommonCallback {

    /**
     * Used as the delay in milliseconds before a pull or load-more is processed, not as a message
     * code.
     */
    private final int DEAL_REFLESH_DATE_DELAY = 1000;
    private final int DEAL_LIST_DATA = 1002;

    private final int LIST_COUNT = 20;

    //listview
    public XListView listView;
    public InterviewListAdapter adapter;
    public List<InterviewM> interviewMList;
    public boolean isPull;
    public boolean isPush;
    /**
     * Index into interviewMList of the question shown; it can briefly be -1 or past the end until
     * dealInterviewPosition clamps it.
     */
    public int position = 0;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_LIST_DATA:
                    dealInterviewPosition();
                    break;
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_dailyinterview;
    }

    @Override
    public void initData() {
        interviewMList = new ArrayList<InterviewM>();
        adapter = new InterviewListAdapter(interviewMList, getActivity(), this);
    }


    @Override
    public void findViews() {
        listView = (XListView) findViewById(R.id.listView);
    }

    @Override
    public void setViewsValue() {
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 不可以跳出列表范围
                position--;

                listView.stopRefresh();
                isPull = true;
                handler.sendEmptyMessageDelayed(DEAL_LIST_DATA, DEAL_REFLESH_DATE_DELAY);
                UmengManager.onEventBegin(getActivity(), "Interview");
            }

            @Override
            public void onLoadMore() {
                // 不可以跳出列表范围
                position++;

                listView.stopLoadMore();
                isPush = true;
                handler.sendEmptyMessageDelayed(DEAL_LIST_DATA, DEAL_REFLESH_DATE_DELAY);
                UmengManager.onEventBegin(getActivity(), "Interview");
            }
        });
        listView.setAdapter(adapter);
    }

    public void updateData() {
        mRequest.getInterView(ParamBuilder.getDailyInterviews("", LIST_COUNT));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    public void onDestroyView() {
        // Drops any pending delayed message so dealInterviewPosition does not run against the list
        // view after it is torn down.
        handler.removeMessages(DEAL_LIST_DATA);
        super.onDestroyView();
    }

    @Override
    public void requestCompleted(final JSONObject response, final String requestType) {
        // The dialog opened by dealInterviewPosition is closed for every response, whatever its
        // type.
        ProgressDialogManager.closeProgressDialog();
        if ("get_daily_interview".equals(requestType))
            InterviewModel.dealInterviewResp(response, DailyInterviewFragment.this);
        else if ("get_interview_answers".equals(requestType))
            InterviewModel.dealAnswers(response, DailyInterviewFragment.this);
    }

    public void dealInterviewPosition() {
        // Example with 20 items: a load-more at 19 makes position 20, which is clamped back to 19,
        // and a new batch is requested with item 19's id. A pull at 0 makes it -1, which is reset
        // to 0 and requested with item 0's id. With an empty list the id sent is empty.
        if (position < 0) {
            position = 0;
            ProgressDialogManager.showProgressDialog(getActivity());
            String questionId;
            if (interviewMList.size() != 0)
                questionId = String.valueOf(interviewMList.get(position).getId());
            else
                questionId = "";
            mRequest.getInterView(ParamBuilder.getDailyInterviews(questionId, LIST_COUNT));
        } else if (position >= interviewMList.size()) {
            position = interviewMList.size() - 1;
            ProgressDialogManager.showProgressDialog(getActivity());
            String questionId;
            if (interviewMList.size() != 0)
                questionId = String.valueOf(interviewMList.get(position).getId());
            else
                questionId = "";
            mRequest.getInterView(ParamBuilder.getDailyInterviews(questionId, LIST_COUNT));
        } else {
            // Answers are fetched only when the current question has none yet, so paging back to
            // an already loaded question sends no request.
            if (interviewMList.get(position).getAnswersList() == null || interviewMList.get(position).getAnswersList().size() == 0) {
                mRequest.getInterviewAnswers(ParamBuilder.getDailyInterviewAnswers(interviewMList.get(position).getQuestion_id()));
            }

            isPull = false;
            isPush = false;

            // The new index goes to the adapter, and the list jumps back to its first row.
            adapter.setIndex(position);
            adapter.notifyDataSetChanged();
            listView.setSelectionAfterHeaderView();
            listView.setSelection(0);

            // Ends the event begun in onRefresh or onLoadMore; the clamping branches leave it
            // open.
            UmengManager.onEventEnd(getActivity(), "Interview");
        }
    }

    /**
     * Adapter回调，控制上拉加载，下拉刷新
     */
    @Override
    public void callback(boolean value) {
        // Both gestures are toggled together, so the adapter's value decides whether any paging is
        // possible.
        listView.setPullLoadEnable(value);
        listView.setPullRefreshEnable(value);
    }

}
