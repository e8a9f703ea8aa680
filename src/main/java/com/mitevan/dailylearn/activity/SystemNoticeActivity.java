/*
 * Shows a paged, pull-to-refresh list of system notices. initData loads the first page, the
 * XListView listener asks for further pages or a reload, and requestCompleted passes notification
 * responses to SystemNoticeModel, then sets the empty view and ends the list's loading state.
 * mOffset and mCount form the shared paging cursor.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.business.SystemNoticeModel;
import com.mitevan.dailylearn.netdata.NoticeM;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

@NBSInstrumented
public class SystemNoticeActivity extends BaseActivity implements TraceFieldInterface {

    public XListView listView;
    public ImageView emptyView;

    public ArrayList<NoticeM> mNotices;

    /**
     * Page window: offset 0 with count 10 asks for items 0 to 9; each load-more moves the offset
     * on by 10, giving 0, 10, 20.
     */
    public int mOffset = 0, mCount = 10;
    public ImageView mCurRedPoint;

    @Override
    public int getContentViewId() {
        return R.layout.activity_system_notice;
    }

    @Override
    public void initData() {

        setToolBar(this,true);
        // The progress dialog stays up until requestCompleted closes it.
        ProgressDialogManager.showProgressDialog(this, true);
        mRequest.getNotifications(mOffset, mCount);
    }

    @Override
    public void findViews() {

        listView = (XListView) findViewById(R.id.listView);

        emptyView = (ImageView) findViewById(R.id.emptyView);

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts from the first page and keeps the page size.
                mOffset = 0;
                mRequest.getNotifications(mOffset, mCount);
            }

            @Override
            public void onLoadMore() {
                mOffset += mCount;
                mRequest.getNotifications(mOffset, mCount);
            }

        });

    }

    @Override
    public void setViewsValue() {

    }

    @Override
    public void requestCompleted(JSONObject response, String type) {

        // Only notification responses are parsed; other types still reach the cleanup below.
        if ("notifications".equals(type)) {
            SystemNoticeModel.dealNotificationsResp(this, response);
        }

        ProgressDialogManager.closeProgressDialog();

        // mNotices is not assigned in this class; the empty image shows while it is null or empty.
        if (mNotices == null || mNotices.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.INVISIBLE);

        // Both are stopped whichever gesture started the request.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mCurRedPoint is not assigned in this class, so it has to be set before a result with
        // request code 1002 arrives.
        if (requestCode == 1002)
            mCurRedPoint.setVisibility(View.GONE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
        super.onStop();
    }
}
