/*
 * Presents the paid interview product and lets the user buy it. onCreate requests the product list
 * and hides the guide behind a progress indicator. The array callback closes the indicator, picks
 * out the product named 面试, shows its price and only then wires the open button to start a
 * PayManager payment. afterPay records a successful purchase in storePrefs under interviewOpened
 * and returns RESULT_OK to the caller.
 */
package com.mitevan.dailylearn.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.PayManager;
import com.mitevan.dailylearn.model.ProgressBarManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试简介页
 *
 */
public class InterviewGuideActivity extends android.support.v7.app.ActionBarActivity implements
        ResponseListener, PayManager.PayCallback {

    private RelativeLayout guideLayout;
    private RelativeLayout openButton;
    private TextView priceView;

    /**
     * These four fields are filled from the products response and stay null until it arrives; the
     * click listener reads them at click time.
     */
    private String productId;
    private String productName;

    private String productPrice;
    private String productDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interview_guide);

        // Always uses the day action bar; this page does not check selMode.
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.actionbar_bg));
        // 设置顶栏标题
        getSupportActionBar().setTitle("面试");
        // 启用顶栏Home返回
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        guideLayout = (RelativeLayout) findViewById(R.id.ll_interview_guide);
        openButton = (RelativeLayout) findViewById(R.id.btn_open_interview);
        priceView = (TextView) findViewById(R.id.price);

        // 加载产品
        new DailyLearnApi(this, this).loadProducts();

        // The indicator is shown before the guide is hidden, and the array callback undoes both.
        ProgressBarManager.show(this, guideLayout);
        guideLayout.setVisibility(View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("InterviewGuideActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("InterviewGuideActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONArray response, String apiName) {
        // Closing the indicator and showing the guide happen for any array response, including
        // null.
        ProgressBarManager.close();
        guideLayout.setVisibility(View.VISIBLE);
        if (response == null) {

        } else if (apiName.equals("products")) {
            try {
                // All entries are scanned, and later matches overwrite earlier ones, so the last
                // product named 面试 wins; with no match the fields stay null.
                for (int i = 0; i < response.length(); i++) {
                    if (response.getJSONObject(i).getString("name")
                            .equals("面试")) {
                        productPrice = response.getJSONObject(i).getString(
                                "price");
                        productId = response.getJSONObject(i).getString("id");
                        productName = response.getJSONObject(i).getString(
                                "name");
                        productDescription = response.getJSONObject(i)
                                .getString("description");

                    }
                }
                priceView.setText(productPrice);
                // The listener is attached only after the products are parsed, so before that a
                // tap on the button does nothing.
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> productInfo = new HashMap<String, String>();
                        productInfo.put("id", productId);
                        productInfo.put("price", productPrice);
                        productInfo.put("name", productName);
                        productInfo.put("description", productDescription);
                        productInfo.put("type", "interview");
                        // An AttrLeakException from the PayManager constructor or from pay() is
                        // printed, and no payment proceeds.
                        try {
                            PayManager payManager = new PayManager(InterviewGuideActivity.this, productInfo,
                                    InterviewGuideActivity.this);
                            payManager.pay();
                        } catch (PayManager.AttrLeakException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String apiName) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }

    @Override
    public void afterPay(String payResult) {
        // Only the exact string "SUCCESS" unlocks the interview; any other result leaves this page
        // open.
        if (payResult.equals("SUCCESS")) {
            SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
            // commit() writes synchronously, so the flag is stored before finish() returns control
            // to the caller.
            editor.putBoolean("interviewOpened", true);
            editor.commit();

            setResult(RESULT_OK);
            finish();
        }
    }
}
