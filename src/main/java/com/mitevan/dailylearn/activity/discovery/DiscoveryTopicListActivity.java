/*
 * Lists the topics of one discovery category, identified by the extras category_id and
 * category_name. initData builds DiscoveryTopicListModel, gives it the category id, shows a
 * progress dialog and makes the first request with argument 0. findViews sets the toolbar title
 * from the category name. setViewsValue hands the XListView to the model.
 */
package com.mitevan.dailylearn.activity.discovery;

import android.content.Intent;
import android.os.Bundle;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.BaseActivity;
import com.mitevan.dailylearn.model.business.discovery.DiscoveryTopicListModel;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DiscoveryTopicListActivity extends BaseActivity implements TraceFieldInterface {

    public DiscoveryTopicListModel mDiscoveryTopicListModel;
    public XListView mLvTopicList;

    @Override
    public int getContentViewId() {
        return R.layout.activity_discovery_topic_list;
    }

    @Override
    public void initData() {
        mDiscoveryTopicListModel = new DiscoveryTopicListModel(this);

        Intent intent = getIntent();
        // If the category_id extra is missing, the model gets -1.
        mDiscoveryTopicListModel.setCategoryId(intent.getIntExtra("category_id", -1));

        ProgressDialogManager.showProgressDialog(this);
        mDiscoveryTopicListModel.obtainTopicList(0);
    }

    @Override
    public void findViews() {
        setToolBar(this, true);

        Intent intent = getIntent();
        String barTitle = intent.getStringExtra("category_name");
        // The title is whatever string the extra holds, or null if it is absent.
        setTitle(barTitle);

        mLvTopicList = (XListView) findViewById(R.id.discovery_topiclist);
    }

    @Override
    public void setViewsValue() {
        // This needs mDiscoveryTopicListModel from initData and mLvTopicList from findViews to be
        // set first.
        mDiscoveryTopicListModel.initXlistView(mLvTopicList);
    }

    /**
     * Each lifecycle hook reports the class's simple name to the tracing agent and then calls the
     * superclass.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
    }

    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getSimpleName());
        super.onPostResume();
    }

    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
        super.onStart();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
        super.onStop();
    }
}
