/*
 * Loads and pages the topics of one category and opens a topic's detail screen when a row is
 * tapped. The category id must be set with setCategoryId before obtainTopicList, since every
 * request reads mCategoryId. Pull gestures set mIsRefresh and call obtainTopicList. The reply
 * arrives in requestCompleted, which parses it and hands it to showAllTopicList to replace or
 * append rows; updateBaseId then moves the paging cursor to the last topic, and every callback
 * ends with stopLoading.
 */
package com.mitevan.dailylearn.model.business.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.activity.discovery.DiscoveryTopicListActivity;
import com.mitevan.dailylearn.adapter.discovery.DiscoveryTopicListAdapter;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionResp;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题分类_话题列表 ViewModel
 */
public class DiscoveryTopicListModel implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener, RequestCallback {

    /**
     * Number of topics asked for per page.
     */
    private static final int COUNT = 15;

    private DiscoveryTopicListActivity mDiscoveryTopicListActivity;
    private DailyRequest mDailyRequest;
    private ArrayList<QuestionM> mQuestions;
    private DiscoveryTopicListAdapter mAdapter;

    /**
     * Category whose topics are listed; stays 0 until setCategoryId is called.
     */
    private int mCategoryId;
    /**
     * Id of the last listed topic, used as the starting point for load more; 0 before any page has
     * arrived.
     */
    private int mBaseId;

    /**
     * Starts true so the first reply creates the adapter instead of appending to a list that does
     * not exist yet.
     */
    private boolean mIsRefresh = true;

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public DiscoveryTopicListModel(DiscoveryTopicListActivity activity) {
        mDiscoveryTopicListActivity = activity;
        mDailyRequest = new DailyRequest(activity, this);
    }

    /**
     * 初始化 XListView
     */
    public void initXlistView(XListView xListView) {
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setHeaderText("松开刷新", "下拉刷新");
        xListView.setFooterText("松开加载更多", "上拉加载更多");
        xListView.setOnItemClickListener(this);
    }

    /**
     * 获取该分类下的话题列表
     * @param baseId 基准值 ID
     */
    public void obtainTopicList(int baseId) {
        // A baseId of 0 fetches from the top; any other value asks for the page after that topic
        // id.
        mDailyRequest.getTopicListByCategory(baseId, COUNT, mCategoryId);
    }

    private void showAllTopicList(QuestionResp questionResp) {
        if (questionResp != null && questionResp.getResponse_code() == 1) {
            ArrayList<QuestionM> questionMs = (ArrayList<QuestionM>) questionResp.getTopics();
            if (questionMs != null) {
                // Refresh swaps in a new list and adapter; load more appends to the list the
                // adapter already holds.
                if (mIsRefresh) {
                    mQuestions = questionMs;
                    mAdapter = new DiscoveryTopicListAdapter(mDiscoveryTopicListActivity, mQuestions);
                    mDiscoveryTopicListActivity.mLvTopicList.setAdapter(mAdapter);
                }
                else {
                    // Each appended page loses its first topic before being added, so 15 returned
                    // topics add 14 rows.
                    if (!questionMs.isEmpty())
                        questionMs.remove(0);
                    mQuestions.addAll(questionMs);
                    mAdapter.notifyDataSetChanged();
                }

                updateBaseId();
            }
        }
    }

    /**
     * 更新基准值ID
     */
    private void updateBaseId() {
        if (mQuestions != null) {
            int size = mQuestions.size();
            if (size == 0)
                return;

            // The tail topic's id becomes the cursor; an empty list or a null tail keeps the
            // previous value.
            QuestionM pendingQuestion = mQuestions.get(size - 1);
            if (pendingQuestion != null)
                mBaseId = pendingQuestion.getId();
        }
    }

    private void stopLoading(){
        // Both animations are stopped because the callback cannot tell a refresh from a load more.
        if(mDiscoveryTopicListActivity != null && mDiscoveryTopicListActivity.mLvTopicList != null) {
            mDiscoveryTopicListActivity.mLvTopicList.stopLoadMore();
            mDiscoveryTopicListActivity.mLvTopicList.stopRefresh();
        }
        ProgressDialogManager.closeProgressDialog();
    }

    @Override
    public void requestCompleted(JSONObject response, String callId) {
        // Only this call id carries topics; any other object reply just ends the loading state.
        if ("get_topiclist_by_category".equals(callId)) {
            QuestionResp questionResp = GsonManager.getModel(response, QuestionResp.class);
            showAllTopicList(questionResp);
        }

        stopLoading();
    }

    @Override
    public void requestCompleted(JSONArray response, String callId) {
        stopLoading();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String callId) {
        stopLoading();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // 标志位置为true,表明为刷新
        mIsRefresh = true;
        // Restarts from the first page, ignoring the saved cursor.
        obtainTopicList(0);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // 标志位置为false,表明为加载更多
        mIsRefresh = false;
        // Continues from the last topic already listed.
        obtainTopicList(mBaseId);
    }

    /**
     * 跳转到话题详情页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // position 0 为下拉刷新的头部
        if (mQuestions == null || position < 1 || position - 1 >= mQuestions.size()) {
            // The early return still calls exit so the trace calls stay paired.
            NBSEventTraceEngine.onItemClickExit();
            return;
        }

        // Position 0 is the list header, so a tapped row maps to index position - 1, and position
        // 1 opens the first topic.
        QuestionM questionM = mQuestions.get(position - 1);
        if (questionM == null) {
            NBSEventTraceEngine.onItemClickExit();
            return;
        }

        Intent intent = new Intent(mDiscoveryTopicListActivity, QuestionActivity.class);
        intent.putExtra("topic_id", questionM.getId());
        intent.putExtra("type", "question_detail");
        intent.putExtra("mFrom","Discover");
        mDiscoveryTopicListActivity.startActivity(intent);
        NBSEventTraceEngine.onItemClickExit();
    }
}
