/*
 * Shows the details of one mock exam paper fetched from the server and lets a logged-in user open
 * the scanner for it. onCreate requests the paper by the "paper_id" intent extra through
 * DailyLearnApi, with this activity as the listener. The JSON reply arrives in requestCompleted
 * and is kept in mokaoJson. bindData then copies its fields into the action bar, the text views
 * and the scan button's click handler. The scan handler sends a logged-out user to LoginActivity
 * instead.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.DateUtils;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MokaoActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    private TextView countText;
    private TextView limitTimeText;
    private TextView personsText;
    private TextView descriptionText;
    private LinearLayout scanLayout;
    /**
     * Reply from the "mokao" request; bindData reads every field from it, so it must be set before
     * bindData runs.
     */
    private JSONObject mokaoJson;
    private DailyLearnApi paperPresenter;
    private String paperTitle;
    private String mokaoType;
    private String paperCount;
    private String limitTime;
    private int personCount;
    private String paperDescription;
    private String zhibokeQrcodeUrl;
    private String zhibokePostUrl;
    private String mokaoId;

    private void initViews() {
        countText = (TextView) findViewById(R.id.mokao_count);
        limitTimeText = (TextView) findViewById(R.id.mokao_limit_time);
        personsText = (TextView) findViewById(R.id.mokao_persons);
        descriptionText = (TextView) findViewById(R.id.mokao_description);
        scanLayout = (LinearLayout) findViewById(R.id.mokao_scan);
    }

    /**
     * All nine keys are read before any view is touched, so one missing key or a non-integer
     * "persons" throws JSONException; the title, texts and scan handler then all stay unset, and
     * the exception is only printed.
     */
    private void bindData() {

        try {
            paperTitle = mokaoJson.getString("title");
            mokaoType = mokaoJson.getString("type");
            paperCount = mokaoJson.getString("count");
            limitTime = mokaoJson.getString("limit_time");
            personCount = mokaoJson.getInt("persons");
            paperDescription = mokaoJson.getString("description");
            zhibokeQrcodeUrl = mokaoJson.getString("zhiboke_qrcode_url");
            zhibokePostUrl = mokaoJson.getString("zhiboke_post_url");
            mokaoId = mokaoJson.getString("id");

            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
            getSupportActionBar().setTitle(paperTitle + mokaoType);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            countText.setText("题      量：" + paperCount + " 道");
            limitTimeText.setText("时      长：" + limitTime);
            personsText.setText("已 参 加：" + String.valueOf(personCount) + " 人");
            descriptionText.setText(paperDescription);

            scanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Login state is read from the shared preferences at click time, not at bind
                    // time, so logging in and coming back makes the same button open the scanner.
                    if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {

                        // The scanner gets both URLs, the title, the paper id and the "Mokao"
                        // source tag, all taken from the last bound reply.
                        Intent intent = new Intent(MokaoActivity.this, CaptureActivity.class);
                        intent.putExtra("qrcodeUrl", zhibokeQrcodeUrl);
                        intent.putExtra("postUrl", zhibokePostUrl);
                        intent.putExtra("from", "Mokao");
                        intent.putExtra("zhiboke_title", paperTitle);
                        intent.putExtra("id", mokaoId);
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(MokaoActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mokao);

        initViews();

        if (mokaoJson == null || mokaoJson.length() == 0) {
            // The reply comes back asynchronously; the progress dialog stays up until one of the
            // three listener callbacks dismisses it.
            DateUtils.showProgress(this);
            paperPresenter = new DailyLearnApi(this, this);
            paperPresenter.loadMokao(getIntent().getStringExtra("paper_id"));
        } else {
            bindData();
        }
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
        // The page name must match the one given to onPageStart in onResume so the analytics start
        // and end calls pair up.
        MobclickAgent.onPageEnd("MokaoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MokaoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
        // This screen does not use an array reply; it only closes the progress dialog.
        DateUtils.dismissProgress();
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {

        DateUtils.dismissProgress();
        // A reply with any other tag, or a null reply, only dismisses the progress dialog.
        if (response != null && tag.equals("mokao")) {
            mokaoJson = response;
            bindData();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // On a network error the dialog closes and the screen keeps its unfilled layout.
        DateUtils.dismissProgress();
    }
}
