package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.DailyPlan;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hot-spot item: from the "data" extra (its JSON, HotSpotFragment) or, when that is empty,
 * fetched from the "url" extra (the study plan). Leaving it reports the reading time for a plan task.
 */
public class NewsDetailActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    private DailyLearnApi requester = null;
    TextView titleView;
    TextView infoView;
    TextView contentView;
    String id;
    long startTime;

    private void showNews(JSONObject news) {
        id = news.optString("id");
        titleView.setText(news.optString("title"));
        infoView.setText(news.optString("date") + "  " + news.optString("author"));
        StringBuilder text = new StringBuilder(news.optString("content"));
        JSONArray comments = news.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            text.append("<p><b>").append(comments.optJSONObject(i).optString("title")).append("</b> ")
                    .append(comments.optJSONObject(i).optString("comment")).append("</p>");
        }
        contentView.setText(Html.fromHtml(text.toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);
        getSupportActionBar().setTitle("时政热点");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.news_title);
        infoView = (TextView) findViewById(R.id.news_info);
        contentView = (TextView) findViewById(R.id.news_content);
        requester = new DailyLearnApi(this, this);

        String data = getIntent().getStringExtra("data");
        if (data != null && !data.equals("")) {
            try {
                showNews(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            requester.loadShizhengDetail(getIntent().getStringExtra("url"));
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DailyPlan.update(this, id, System.currentTimeMillis() - startTime, requester);
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
        if (tag.equals("shizhengDetail") && response != null && response.length() != 0) {
            showNews(response.optJSONObject(0));
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
    }
}
