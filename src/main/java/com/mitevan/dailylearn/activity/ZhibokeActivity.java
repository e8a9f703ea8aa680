package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.ClassTableAdapter;
import com.mitevan.dailylearn.model.Zhiboke;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live-course detail ("zhiboke_id"): title, intro, price and class table. Enrolling asks for a
 * login first (LoginActivity, action "zhibokePay", result 11); a free course subscribes through
 * model.Zhiboke, a paid one goes to Alipay. A coupon is picked in MyCouponsActivity (result 11).
 * A bought course opens its study hub.
 */
public class ZhibokeActivity extends ActionBarActivity implements ResponseListener {

    static final int REQUEST_LOGIN = 11;
    static final int REQUEST_COUPON = 13;

    Zhiboke zhiboke;
    JSONObject course;
    String zhibokeId;
    TextView titleView, introView, priceView, couponView;
    Button buyButton, studyButton;
    ListView classTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiboke);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("直播课");

        zhibokeId = getIntent().getStringExtra("zhiboke_id");
        zhiboke = new Zhiboke(this);
        zhiboke.setZhibokeId(zhibokeId);

        titleView = (TextView) findViewById(R.id.zhiboke_title);
        introView = (TextView) findViewById(R.id.zhiboke_intro);
        priceView = (TextView) findViewById(R.id.zhiboke_price);
        couponView = (TextView) findViewById(R.id.zhiboke_coupon);
        buyButton = (Button) findViewById(R.id.zhiboke_buy);
        studyButton = (Button) findViewById(R.id.zhiboke_study);
        classTable = (ListView) findViewById(R.id.zhiboke_classtable);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (course == null || zhiboke.isBuy) {
                    return;
                }
                if (!DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
                    Intent intent = new Intent(ZhibokeActivity.this, LoginActivity.class);
                    intent.putExtra("action", "zhibokePay");
                    startActivityForResult(intent, REQUEST_LOGIN);
                    return;
                }
                zhiboke.isBuy = true;
                if (Double.parseDouble(zhiboke.price) == 0) {
                    zhiboke.freeCourse();
                } else {
                    zhiboke.alipay();
                }
            }
        });
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhibokeActivity.this, MyCouponsActivity.class);
                intent.putExtra("from", "zhiboke");
                intent.putExtra("zid", zhibokeId);
                startActivityForResult(intent, REQUEST_COUPON);
            }
        });
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyLearnApp.logFlurryEvent("LiveStudy", "LiveID", zhibokeId);
                Intent intent = new Intent(ZhibokeActivity.this, ZhibokeStudyActivity.class);
                intent.putExtra("replayArray", course.optJSONArray("replay").toString());
                intent.putExtra("qrcodeUrl", course.optString("zhiboke_qrcode_url"));
                intent.putExtra("postUrl", course.optString("zhiboke_post_url"));
                intent.putExtra("zhiboke_id", zhibokeId);
                intent.putExtra("zhiboke_title", course.optString("title"));
                startActivity(intent);
            }
        });
        findViewById(R.id.zhiboke_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhibokeActivity.this, ZhibokeHelpActivity.class);
                intent.putExtra("tipImage", course == null ? "" : course.optString("tipImage"));
                startActivity(intent);
            }
        });

        DailyLearnApp.logFlurryEvent("LiveView", "LiveID", zhibokeId);
        loadCourse();
    }

    void loadCourse() {
        new DailyLearnApi(this, this).loadZhiboke(DailyLearnApp.storePrefs.getString("unique_user_id", ""), zhibokeId);
    }

    /** Shows the price to pay: the course price less the picked coupon's worth, never below 0. */
    void showPrice() {
        priceView.setText("￥" + zhiboke.finalPrice);
    }

    /** Called by model.Zhiboke once the course is paid for or a free course is enrolled. */
    public void onPurchaseSucceeded() {
        buyButton.setVisibility(View.GONE);
        studyButton.setVisibility(View.VISIBLE);
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == 11) {
            loadCourse();
        } else if (requestCode == REQUEST_COUPON && resultCode == 11) {
            zhiboke.coupon_id = data.getStringExtra("coupon_id");
            zhiboke.coupon_count = "1";
            couponView.setText(data.getStringExtra("couponName"));
            double left = Double.parseDouble(zhiboke.price) - Double.parseDouble(data.getStringExtra("couponPrice"));
            zhiboke.finalPrice = String.valueOf((int) Math.max(0, left));
            showPrice();
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {
        if (!tag.equals("zhiboke")) {
            zhiboke.requestCompleted(tag, response);
            return;
        }
        try {
            titleView.setText(response.getString("title"));
            introView.setText(response.getString("intro"));
            zhiboke.price = response.getString("price");
            zhiboke.finalPrice = zhiboke.price;
            zhiboke.group = response.optString("group");
            zhiboke.groupKey = response.optString("groupKey");
            course = response;
            zhiboke.setJsonObject(course);
            showPrice();
            boolean bought = course.optBoolean("isBuy");
            buyButton.setVisibility(bought ? View.GONE : View.VISIBLE);
            couponView.setVisibility(bought ? View.GONE : View.VISIBLE);
            studyButton.setVisibility(bought ? View.VISIBLE : View.GONE);
            JSONArray classes = course.optJSONArray("classtable");
            classTable.setAdapter(new ClassTableAdapter(this, classes == null ? new JSONArray() : classes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        zhiboke.isBuy = false;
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
        MobclickAgent.onPageEnd("ZhibokeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZhibokeActivity");
        MobclickAgent.onResume(this);
    }
}
