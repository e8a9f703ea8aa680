/*
 * Shows a course page in a WebView and handles payments started from the page's script. The url
 * extra passes through ServerSetting.apply before loading. The page reaches PayWebViewHandler
 * under the name android, and that handler reports back through isPaySuccess, with this activity
 * as listener. Entries from the course centre also log one EnterCourse event.
 */
package com.mitevan.lib_course;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.volley.ServerSetting;
import com.mitevan.lib_pay.PayConstants;
import com.mitevan.lib_pay.PayListener;
import com.mitevan.lib_pay.PayWebViewHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程页面（extras: url, bar_title；课程中心另传 course_id, umeng_entry, um_status）。
 * 页面通过 JavaScript 接口 "android" 的 webToAndroid 发起支付
 */
public class CourseWebViewActivity extends AppCompatActivity implements PayListener {

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_webview);
        setTitle(getIntent().getStringExtra("bar_title"));

        mWebView = (WebView) findViewById(R.id.course_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening an
        // external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl, so the script interface already exists when the page starts
        // running.
        mWebView.addJavascriptInterface(new PayWebViewHandler(this, this), "android");
        mWebView.loadUrl(ServerSetting.apply(getIntent().getStringExtra("url")));

        // 从课程中心进入时统计入口和购买状态
        if (getIntent().hasExtra("umeng_entry")) {
            Map<String, String> map = new HashMap<>();
            // A missing course_id is logged as "0". A missing um_status is stored as a null value.
            map.put("CourseID", String.valueOf(getIntent().getIntExtra("course_id", 0)));
            map.put("Entry", getIntent().getStringExtra("umeng_entry"));
            map.put("Status", getIntent().getStringExtra("um_status"));
            UmengManager.onEvent(this, "EnterCourse", map);
        }
    }

    @Override
    public void isPaySuccess(boolean isSuccess, String orderID) {
        if (isSuccess) {
            // Reports the payment to the activity that started this one, then reloads so the page
            // is fetched again after the purchase.
            setResult(PayConstants.RESULT_PAY_SUCCESS);
            mWebView.reload();
        } else {
            ToastManager.showToast(this, "支付未完成");
        }
    }
}
