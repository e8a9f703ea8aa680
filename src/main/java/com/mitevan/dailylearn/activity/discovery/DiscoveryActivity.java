/*
 * Discovery screen with two tab buttons over a category list and an XListView. DiscoveryModel,
 * built with this activity, holds the data and the event handling. initData creates the model and
 * asks it for categories. findViews sets up the toolbar and binds the four public view fields.
 * setViewsValue then hands clicks and the XListView over to the model.
 */
package com.mitevan.dailylearn.activity.discovery;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.BaseActivity;
import com.mitevan.dailylearn.model.business.discovery.DiscoveryModel;
import com.mitevan.dailylearn.view.XListView;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DiscoveryActivity extends BaseActivity implements TraceFieldInterface {

    public Button mBtnCategory;
    public Button mBtnAll;
    public DiscoveryModel mDiscoveryModel;
    public ListView mLvCategory;
    public XListView mLvAll;

    @Override
    public int getContentViewId() {
        return R.layout.activity_discovery;
    }

    @Override
    public void initData() {
        mDiscoveryModel = new DiscoveryModel(this);

        mDiscoveryModel.obtainCategorys();
    }

    @Override
    public void findViews() {
        // The toolbar is set up before the views are looked up.
        setToolBar(this, true);

        mBtnCategory = (Button) findViewById(R.id.discovery_category);
        mBtnAll = (Button) findViewById(R.id.discovery_all);
        mLvCategory = (ListView) findViewById(R.id.discovery_category_lv);
        mLvAll = (XListView) findViewById(R.id.discovery_all_lv);
    }

    @Override
    public void setViewsValue() {

        // 初始化按钮状态
        mBtnCategory.setSelected(true);
        mBtnAll.setSelected(false);

        // 事件监听
        mBtnCategory.setOnClickListener(mDiscoveryModel);
        mBtnAll.setOnClickListener(mDiscoveryModel);

        // One model object handles both tab buttons and taps on category rows, so it must
        // implement both View.OnClickListener and AdapterView.OnItemClickListener.
        mLvCategory.setOnItemClickListener(mDiscoveryModel);

        // Configuring the XListView is left to the model. This needs mDiscoveryModel from initData
        // and mLvAll from findViews to be set already.
        mDiscoveryModel.initXlistView(mLvAll);

    }

    /**
     * Each lifecycle hook reports the class's simple name to the tracing agent before calling the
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
