/*
 * Builds Alipay order strings and runs a payment on a background thread, reporting the outcome to
 * the caller's Handler. Each of the three builders joins key="value" pairs with '&', wrapping
 * every value in double quotes, for a course, a correction (pigai) or a live class. pay() takes
 * one of these strings, first posts RQF_SIGN_SUCCESS, then calls the Alipay SDK off the UI thread
 * and posts either RQF_PAY with the raw result or RQF_PAY_INTERRUPT. The caller's Handler must
 * therefore know these three message codes.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.mitevan.dailylearn.DailyLearnApp;
import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayManager {

    // 支付宝（针对一个课程）
    private static final int RQF_SIGN_SUCCESS = 2; // 获取支付宝签名成功
    private static final int RQF_PAY_INTERRUPT = 3; // 支付中断
    private static final int RQF_PAY = 1; // 支付回调

    /**
     * Each appended piece opens with a '"' that closes the previous value, so the partner value is
     * left open here. For example, with title "Java", description "Intro" and price "9.9" the
     * middle reads subject="Java"&body="Intro"&total_fee="9.9".
     */
    public static String getOrderInfo(JSONObject course) {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID";

        // description is optional and defaults to an empty body, so the order is still well formed
        // when the course has none.
        try {
            String description = "";

            if (course.has("description"))
                description = course.getString("description");

            // 商品名称
            orderInfo += "\"&subject=" + "\"";
            // A missing title or price throws, and the catch below skips the rest of this block,
            // so the fields from that point up to total_fee are left out of the order.
            orderInfo += course.getString("title");
            // 商品详情
            orderInfo += "\"&body=" + "\"" + description;
            // 商品金额
            orderInfo += "\"&total_fee=" + "\"";
            orderInfo += course.getString("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 服务器异步通知页面路径
        orderInfo += "\"&notify_url=" + "\"" + URLEncoder.encode("http://shop.example/buy/ws_secure_pay_server/notify_url.php");
        // 接口名称
        orderInfo += "\"&service=\"mobile.securitypay.pay";
        // 字符编码
        orderInfo += "\"&_input_charset=\"UTF-8";
        // 支付完成页面导航
        orderInfo += "\"&return_url=\"" + URLEncoder.encode("http://m.alipay.com");
        // 支付类型
        orderInfo += "\"&payment_type=\"1";
        // 卖家账号
        orderInfo += "\"&seller_id=\"" + "payments@shop.example";
        // 设置未付款交易的超时时间
        orderInfo += "\"&it_b_pay=\"1d";

        orderInfo += "\"";
        // The final '"' closes the it_b_pay value "1d", so unpaid orders expire after one day.
        return new String(orderInfo);
    }


    // 支付宝（针对批改）
    public static String getPigaiInfo(String subject, String price, String body) throws JSONException {

        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body;
        // 商品金额
        orderInfo += "\"&total_fee=" + "\"" + price;

        // 服务器异步通知页面路径
        orderInfo += "\"&notify_url=" + "\"" + URLEncoder.encode("http://shop.example/buy/ws_secure_pay_server/notify_url.php");
        // 接口名称
        orderInfo += "\"&service=\"mobile.securitypay.pay";
        // 字符编码
        orderInfo += "\"&_input_charset=\"UTF-8";
        // 支付完成页面导航
        orderInfo += "\"&return_url=\"" + URLEncoder.encode("http://m.alipay.com");
        // 支付类型
        orderInfo += "\"&payment_type=\"1";
        // 卖家账号
        orderInfo += "\"&seller_id=\"" + "payments@shop.example";
        // 设置未付款交易的超时时间
        orderInfo += "\"&it_b_pay=\"1d";

        // Unlike getOrderInfo, subject arrives already quoted, and body's quote is closed by the
        // following total_fee piece; this last quote closes it_b_pay.
        orderInfo += "\"";
        return new String(orderInfo);
    }

    // 支付宝（针对直播课）
    public static String getZhibokeInfo(String subject, String price, String body) throws JSONException {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body;
        // 商品金额
        orderInfo += "\"&total_fee=" + "\"" + price;

        // 服务器异步通知页面路径
        orderInfo += "\"&notify_url=" + "\"" + URLEncoder.encode("http://shop.example/buy/ws_secure_pay_server/notify_url.php");
        // 接口名称
        orderInfo += "\"&service=\"mobile.securitypay.pay";
        // 字符编码
        orderInfo += "\"&_input_charset=\"UTF-8";
        // 支付完成页面导航
        orderInfo += "\"&return_url=\"" + URLEncoder.encode("http://m.alipay.com");
        // 支付类型
        orderInfo += "\"&payment_type=\"1";
        // 卖家账号
        orderInfo += "\"&seller_id=\"" + "payments@shop.example";
        // 设置未付款交易的超时时间
        orderInfo += "\"&it_b_pay=\"1d";

        // The string is built the same way as getPigaiInfo, so both produce the same field order
        // and quoting.
        orderInfo += "\"";
        return new String(orderInfo);
    }

    /**
     * type selects extra analytics: only "course" logs a Checkout event. orderInfo should be a
     * string from one of the builders above.
     */
    public static void pay(final Activity activity, final Handler mHandler, final String orderInfo, final String type) {
        // This message is posted on the calling thread before the background thread starts, so the
        // Handler sees it before either payment result.
        mHandler.sendEmptyMessage(RQF_SIGN_SUCCESS);
        new Thread(){
            public void run() {
                AliPay alipay = new AliPay(activity, mHandler);

                String result = alipay.pay(orderInfo);

                Message msg = new Message();
                // Only a result containing resultStatus={9000} counts as paid; a null result or
                // any other status is reported as an interruption.
                if (result != null && result.contains("resultStatus={9000}")){
                    msg.what = RQF_PAY;

                    if (type.equals("course")){
                        Map<String, String> params = new HashMap<String, String>();
                        // The Checkout event copies CourseID and Price from the "ViewCourse" map,
                        // which must already be in DailyLearnApp.eventParams when the type is
                        // "course".
                        Map<String, String> viewCourse = DailyLearnApp.eventParams.get("ViewCourse");

                        params.put("CourseID", viewCourse.get("CourseID"));
                        params.put("Price", viewCourse.get("Price"));
                        FlurryAgent.logEvent("Checkout", params);
                    }

                    msg.obj = result;

                } else {
                    msg.what = RQF_PAY_INTERRUPT;
                }

                // The message is posted from the background thread to the Handler, so the caller
                // handles the result on the Handler's thread.
                mHandler.sendMessage(msg);
            }
        }.start();
    }
}
