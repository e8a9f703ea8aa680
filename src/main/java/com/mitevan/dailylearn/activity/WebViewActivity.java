/*
 * Shows one web page inside the app. The caller passes the address under EXTRA_URL and the toolbar
 * title under EXTRA_BAR_TITLE. initData reads the address, findViews binds the WebView and a
 * progress overlay, and setViewsValue configures the WebView before show() loads the page. The
 * overlay stays visible while the page loads and is hidden when it finishes.
 */
package com.mitevan.dailylearn.activity;

import com.mitevan.lib_basic.volley.ServerSetting;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mitevan.dailylearn.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class WebViewActivity extends BaseActivity implements TraceFieldInterface {

    /**
     * These are the Intent extra keys a caller must use. If the URL extra is missing, mUrl is null
     * and no page is loaded.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_BAR_TITLE = "bar_title";

    private WebView mWebview;
    private String mUrl;
    private RelativeLayout mProgressBar;

    @Override
    public int getContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(EXTRA_URL);
    }

    @Override
    public void findViews() {
        mWebview = (WebView) findViewById(R.id.webView);
        mProgressBar = (RelativeLayout) findViewById(R.id.progressbar);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
	public void setViewsValue() {
        setToolBar(this, true);

        Intent intent = getIntent();
        String barTitle = intent.getStringExtra(EXTRA_BAR_TITLE);
        setTitle(barTitle);

        // JavaScript, script-opened windows and DOM storage are enabled before show(), so the
        // first load already runs with them. Text that declares no charset is read as UTF-8.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setDefaultTextEncodingName("utf-8");
        // The chrome client only passes alerts on to the default handling.
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // This must run after initData and findViews, because show() reads mUrl and both views.
        show();

    }

    private void show() {
        if (mUrl != null) {

            mProgressBar.setVisibility(View.VISIBLE);

            // The address is passed through ServerSetting.apply before it is loaded, rather than
            // used as given.
            mWebview.loadUrl(ServerSetting.apply(mUrl));
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

            });
        }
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
