/*
 * Checks the payment bridge of CourseWebViewActivity. The activity loads the given course URL,
 * which is rewritten to the local server's path for that host, and it takes its title from
 * bar_title. The test makes an order through the server the way the page would, then calls the
 * bridge registered under android once for each payment type. It waits for the unfinished-payment
 * toast each time and ends with a cancelled result.
 */
package com.mitevan.lib_course;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_pay.PayWebViewHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseWebViewActivityTest {

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    @Test
    public void payingFromThePageBridgeEndsUnpaid() throws Exception {
        String base = LocalRun.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseWebViewActivity.class)
                .putExtra("url", "http://daily.edu.service.example/buy/info.php?courseid=202&uid=9001")
                .putExtra("bar_title", "行测速算点播课");
        Activity activity = Robolectric.buildActivity(CourseWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.course_webview);
        // The local server serves other hosts under a path that begins with the host name. The
        // activity is expected to map the URL onto the started server.
        assertEquals(base + "/daily.edu.service.example/buy/info.php?courseid=202&uid=9001",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals("行测速算点播课", activity.getTitle().toString());

        // the page orders the course (gen_order) and hands the order's number to the bridge
        String order = new JSONObject(LocalRun.http("/api.pay.example/payment/gen_order?product_type=course&product_id=202", null)).getString("order_num");
        for (String payType : new String[]{"aliPay", "wxPay"}) {
            // Without this reset, the second wait could pass on the toast left by the first
            // payment type.
            ShadowToast.reset();
            PayWebViewHandler bridge = (PayWebViewHandler) shadowOf(webView).getJavascriptInterface("android");
            // The bridge takes a JSON message with payType and orderID, as the page's script sends
            // it.
            bridge.webToAndroid("{\"payType\":\"" + payType + "\",\"orderID\":\"" + order + "\"}");
            LocalRun.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
