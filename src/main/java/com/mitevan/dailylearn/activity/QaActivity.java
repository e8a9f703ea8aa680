/*
 * Shows the help content as HTML. initData requests it and shows a progress dialog, and
 * requestCompleted renders the reply in a WebView when the get_qa response succeeds.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.netdata.QaResp;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

/**
 * 帮助界面
 */
@NBSInstrumented
public class QaActivity extends BaseActivity implements TraceFieldInterface{
    private WebView mWebView;

    @Override
    public int getContentViewId() {
        return R.layout.activity_qa;
    }

    @Override
    public void initData() {
        setToolBar(this, true);
        mRequest.getQa();
        ProgressDialogManager.showProgressDialog(this);
    }

    @Override
    public void findViews() {
        mWebView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void setViewsValue() {

    }

    @Override
    public void requestCompleted(JSONObject response, String url) {
        // Replies for any other key are ignored.
        if ("get_qa".equals(url)) {
            QaResp qaResp = GsonManager.getModel(response.toString(), QaResp.class);
            // Only a parsed reply with response_code 1 renders content and closes the progress
            // dialog; any other reply leaves the dialog open.
            if (qaResp != null && qaResp.getResponse_code() == 1) {
                String content = qaResp.getContent();
                // The prepended style lets the page fill the view with no margin or padding and
                // sets the default text colour ahead of the server's HTML.
                content = "<style type='text/css'>html, body {width:100%;height: 100%;margin: 0px;padding: 0px;color:#262B2D}</style>" + content;
                // The content is passed as a UTF-8 HTML string with no base URL and no history
                // URL.
                mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                ProgressDialogManager.closeProgressDialog();
            }
        }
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
