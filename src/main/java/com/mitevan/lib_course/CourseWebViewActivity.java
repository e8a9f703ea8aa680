package com.mitevan.lib_course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.volley.ServerSetting;
import com.mitevan.lib_pay.PayConstants;
import com.mitevan.lib_pay.PayListener;
import com.mitevan.lib_pay.PayWebViewHandler;

/**
 * 课程页面（extras: url, bar_title）。页面通过 JavaScript 接口 "android" 的 webToAndroid 发起支付
 */
public class CourseWebViewActivity extends Activity implements PayListener {

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_webview);
        setTitle(getIntent().getStringExtra("bar_title"));

        mWebView = (WebView) findViewById(R.id.course_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new PayWebViewHandler(this, this), "android");
        mWebView.loadUrl(ServerSetting.apply(getIntent().getStringExtra("url")));
    }

    @Override
    public void isPaySuccess(boolean isSuccess, String orderID) {
        if (isSuccess) {
            setResult(PayConstants.RESULT_PAY_SUCCESS);
            mWebView.reload();
        } else {
            ToastManager.showToast(this, "支付未完成");
        }
    }
}
