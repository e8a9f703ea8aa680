/*
 * Drives the discovery screen's two tabs, a category list and a paged list of all topics, and
 * serves as click, pull-to-refresh and network callback for both. A tab click shows one list and
 * fetches its data through DailyRequest only when no reply is cached. Each reply reaches
 * requestCompleted, which routes it by call id to the matching show method and then calls
 * stopLoading. onRefresh, onLoadMore and showAllTopicList share paging state: mIsRefresh picks
 * replace or append, and mBaseId, the last shown topic's id, is the next page's cursor. Item
 * clicks open a category's topic list or a topic's detail screen.
 */
package com.mitevan.dailylearn.model.business.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.activity.discovery.DiscoveryActivity;
import com.mitevan.dailylearn.activity.discovery.DiscoveryTopicListActivity;
import com.mitevan.dailylearn.adapter.discovery.DiscoveryCategoryListAdapter;
import com.mitevan.dailylearn.adapter.discovery.DiscoveryTopicListAdapter;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionResp;
import com.mitevan.dailylearn.netdata.discovery.DiscoveryCategoryListResp;
import com.mitevan.dailylearn.netdata.discovery.DiscoveryCategoryM;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题功能模块 ViewModel
 */
public class DiscoveryModel implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener,
        RequestCallback {

    /**
     * Page size sent with every all-topics request.
     */
    private static final int COUNT = 15;

    private DiscoveryActivity mDiscoveryActivity;
    private DailyRequest mDailyRequest;
    /**
     * Cached category reply; while null, switching to the category tab issues a request,
     * afterwards the tab only rebuilds the adapter from it.
     */
    private DiscoveryCategoryListResp mCategoryListResp;
    /**
     * Last all-topics reply; once non-null it tells onClick that the all tab has loaded at least
     * once.
     */
    private QuestionResp mQuestionResp;
    private DiscoveryTopicListAdapter mAllTopicListAdapter;
    private ArrayList<DiscoveryCategoryM> mCategorys;
    /**
     * Backing list of the all-topics adapter; load-more pages are appended to this same list so
     * notifyDataSetChanged picks them up.
     */
    private ArrayList<QuestionM> mQuestions;

    /**
     * True means the next all-topics reply replaces the list, false means it is appended; it
     * starts true so the first load builds the adapter.
     */
    private boolean mIsRefresh = true;
    /**
     * Paging cursor holding the id of the last topic in mQuestions, 0 until a page has arrived.
     */
    private int mBaseId;

    public DiscoveryModel(DiscoveryActivity activity) {
        mDiscoveryActivity = activity;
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
     * 获取话题分类
     */
    public void obtainCategorys() {
        // The dialog is closed in stopLoading, which every callback runs on success and on error
        // alike.
        ProgressDialogManager.showProgressDialog(mDiscoveryActivity);
        mDailyRequest.getTopicCategory();
    }

    /**
     * 获取所有话题
     * @param baseId 基准值ID
     */
    private void obtainAllTopics(int baseId) {
        mDailyRequest.getAllTopicList(baseId, COUNT);
    }

    private void showCategoryList() {
        // A null reply or a response code other than 1 leaves the current list and adapter
        // untouched.
        if (mCategoryListResp != null && mCategoryListResp.getResponse_code() == 1) {
            mCategorys = mCategoryListResp.getCategory();
            DiscoveryCategoryListAdapter categoryListAdapter = new DiscoveryCategoryListAdapter(
                    mDiscoveryActivity,
                    mCategorys
            );
            mDiscoveryActivity.mLvCategory.setAdapter(categoryListAdapter);
        }
    }

    private void showAllTopicList() {
        if (mQuestionResp != null && mQuestionResp.getResponse_code() == 1) {
            ArrayList<QuestionM> questionMs = (ArrayList<QuestionM>) mQuestionResp.getTopics();
            if (questionMs != null) {
                // Set by whichever of onRefresh or onLoadMore ran last; the first fetch from a tab
                // switch leaves the flag as it is.
                if (mIsRefresh) {
                    mQuestions = questionMs;
                    mAllTopicListAdapter = new DiscoveryTopicListAdapter(mDiscoveryActivity, mQuestions);
                    mDiscoveryActivity.mLvAll.setAdapter(mAllTopicListAdapter);
                }
                else {
                    // The first topic of every appended page is dropped, so a 15-item page adds 14
                    // rows.
                    if (!questionMs.isEmpty())
                        questionMs.remove(0);
                    mQuestions.addAll(questionMs);
                    mAllTopicListAdapter.notifyDataSetChanged();
                }

                // Runs after both replace and append so the cursor always follows the list's
                // current tail.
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

            // Example: if the list ends with a topic of id 120, the next load more calls
            // getAllTopicList(120, 15); a null last entry keeps the old cursor.
            QuestionM pendingQuestion = mQuestions.get(size - 1);
            if (pendingQuestion != null)
                mBaseId = pendingQuestion.getId();
        }
    }

    private void stopLoading(){
        // Stops both the header and footer animations because the callback does not record which
        // gesture started the request.
        if(mDiscoveryActivity != null && mDiscoveryActivity.mLvAll != null) {
            mDiscoveryActivity.mLvAll.stopLoadMore();
            mDiscoveryActivity.mLvAll.stopRefresh();
        }
        ProgressDialogManager.closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.discovery_category) {
            mDiscoveryActivity.mBtnCategory.setSelected(true);
            mDiscoveryActivity.mBtnAll.setSelected(false);
            mDiscoveryActivity.mLvCategory.setVisibility(View.VISIBLE);
            mDiscoveryActivity.mLvAll.setVisibility(View.GONE);

            // Categories are fetched once; later switches build a new adapter from the cached
            // reply.
            if (mCategoryListResp == null)
                obtainCategorys();
            else
                showCategoryList();

            // Umeng统计
            UmengManager.onEvent(mDiscoveryActivity, "Switch");
        }
        else if (v.getId() == R.id.discovery_all) {
            mDiscoveryActivity.mBtnCategory.setSelected(false);
            mDiscoveryActivity.mBtnAll.setSelected(true);
            mDiscoveryActivity.mLvCategory.setVisibility(View.GONE);
            mDiscoveryActivity.mLvAll.setVisibility(View.VISIBLE);

            // The first switch to this tab fetches a page with the progress dialog shown. Later
            // switches redraw the current list without a request.
            if (mQuestionResp == null) {
                ProgressDialogManager.showProgressDialog(mDiscoveryActivity);
                obtainAllTopics(mBaseId);
            }
            else if (mAllTopicListAdapter != null)
                mAllTopicListAdapter.notifyDataSetChanged();

            // Umeng统计
            UmengManager.onEvent(mDiscoveryActivity, "Switch");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void requestCompleted(JSONObject response, String callId) {
        // The call id routes each object reply to the parser for its request; any other id only
        // ends the loading state.
        if ("get_topic_category".equals(callId)) {
            mCategoryListResp = GsonManager.getModel(response, DiscoveryCategoryListResp.class);
            showCategoryList();
        }
        else if ("get_all_topics".equals(callId)) {
            mQuestionResp = GsonManager.getModel(response, QuestionResp.class);
            showAllTopicList();
        }

        stopLoading();
    }

    @Override
    public void requestCompleted(JSONArray response, String callId) {
        // Array replies carry no data this screen uses, so this only ends the loading state.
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
        // Base id 0 asks for the first page again instead of continuing from mBaseId.
        obtainAllTopics(0);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // 标志位置为false,表明为加载更多
        mIsRefresh = false;
        // Continues after the last topic shown, using the cursor set by updateBaseId.
        obtainAllTopics(mBaseId);
    }

    /**
     * ListView 点击事件
     * 跳转到相应的分类列表页或者话题详情页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Both lists share this listener, so the clicked list's view id decides which screen
        // opens.
        if (parent.getId() == R.id.discovery_category_lv) {
            // Category rows map straight to mCategorys indexes; out-of-range positions are
            // ignored.
            if (mCategorys == null || position >= mCategorys.size()) {
                // Every early return calls onItemClickExit so it stays paired with the enter call
                // above.
                NBSEventTraceEngine.onItemClickExit();
                return;
            }

            DiscoveryCategoryM categoryM = mCategorys.get(position);
            if (categoryM == null) {
                NBSEventTraceEngine.onItemClickExit();
                return;
            }

            Intent intent = new Intent(mDiscoveryActivity, DiscoveryTopicListActivity.class);
            intent.putExtra("category_id", categoryM.getId());
            intent.putExtra("category_name", categoryM.getName());
            mDiscoveryActivity.startActivity(intent);
        }
        else if (parent.getId() == R.id.discovery_all_lv) {
            // position 0 为下拉刷新的头部
            if (mQuestions == null || position < 1 || position - 1 >= mQuestions.size()) {
                NBSEventTraceEngine.onItemClickExit();
                return;
            }

            // The all list has a header row at position 0, so position 3 opens mQuestions.get(2).
            QuestionM questionM = mQuestions.get(position - 1);
            if (questionM == null) {
                NBSEventTraceEngine.onItemClickExit();
                return;
            }
            Intent intent = new Intent(mDiscoveryActivity, QuestionActivity.class);
            intent.putExtra("topic_id", questionM.getId());
            intent.putExtra("type", "question_detail");
            intent.putExtra("mFrom","Discover");
            mDiscoveryActivity.startActivity(intent);
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}
