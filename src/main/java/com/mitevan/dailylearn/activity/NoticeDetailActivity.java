package com.mitevan.dailylearn.activity;

import com.mitevan.lib_basic.volley.ServerSetting;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitevan.dailylearn.R;

/**
 * One system notice, opened from SystemNoticeActivity with "type" and "content": a notice whose
 * content is a link opens it in a WebView, any other shows its text.
 */
public class NoticeDetailActivity extends BaseActivity {

    private TextView mContent;
    private WebView mWebView;

    @Override
    public int getContentViewId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    public void findViews() {
        setToolBar(this, true);
        mContent = (TextView) findViewById(R.id.notice_detail_content);
        mWebView = (WebView) findViewById(R.id.notice_detail_web);
    }

    @Override
    public void initData() {
        setTitle("通知详情");
        setResult(RESULT_OK);
    }

    @Override
    public void setViewsValue() {
        String content = getIntent().getStringExtra("content");
        if (content != null && content.startsWith("http")) {
            mContent.setVisibility(View.GONE);
            mWebView.loadUrl(ServerSetting.apply(content));
        } else {
            mWebView.setVisibility(View.GONE);
            mContent.setText(content);
        }
    }
}
