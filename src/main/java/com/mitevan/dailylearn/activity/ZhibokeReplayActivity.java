/*
 * Lists the replays of one live course from a JSON array string passed in by the launching intent.
 * On a tap, it asks the server for that replay's URL before opening CaptureActivity. The click
 * handler stores the chosen course id, replay id and title in fields, and the JSON object callback
 * reads them back to build the next intent, so a response is applied with the values of the most
 * recent tap. qrcodeUrl, postUrl and the course title are only relayed from the incoming intent to
 * CaptureActivity. Every callback, success or error, hides the loading indicator shown at the tap.
 */
package com.mitevan.dailylearn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.ReplayListAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.DateUtils;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhibokeReplayActivity extends android.support.v7.app.ActionBarActivity implements AdapterView.OnItemClickListener, ResponseListener {

    ListView replayList;
    ReplayListAdapter replayAdapter;
    /**
     * Parsed from the 'array' extra. Row positions in replayList index straight into this array
     * because the adapter is built from the same array.
     */
    JSONArray replays;
    String replayTitle, zhibokeTitle;
    String userId, zhibokeId, replayId;
    String qrcodeUrl, postUrl, studentUrl;
    ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiboke_replay);

        getSupportActionBar().setTitle("回放小列表>_<");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        replayList = (ListView) findViewById(R.id.zhiboke_replayTable);
        replayList.setDivider(null);//去分割线
        emptyView = (ImageView) findViewById(R.id.zhiboke_replay_null);

        Intent intent = getIntent();
        String tmReplay = intent.getStringExtra("array");
        qrcodeUrl = intent.getStringExtra("qrcodeUrl");
        postUrl = intent.getStringExtra("postUrl");
        zhibokeTitle = getIntent().getStringExtra("zhiboke_title");

        // Without the 'array' extra the list gets no adapter and no click listener, so it stays
        // empty and taps do nothing.
        if (tmReplay == null)
            return;
        try {
            replays = new JSONArray(tmReplay);
            replayAdapter = new ReplayListAdapter(getBaseContext(), replays);
            replayList.setAdapter(replayAdapter);
            replayList.setOnItemClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {

            // Each replay object must have 'zhiboke_id', 'id' and 'title'. A missing key throws,
            // the error is logged, and no request is sent.
            JSONObject obj = replays.getJSONObject(i);
            // The user id falls back to an empty string when the stored preference is absent.
            userId = DailyLearnApp.storePrefs.getString("unique_user_id", "");
            zhibokeId = obj.getString("zhiboke_id");
            replayId = obj.getString("id");
            replayTitle = obj.getString("title");

            // The loading indicator stays up until one of the three ResponseListener callbacks
            // hides it.
            DateUtils.showLoading(ZhibokeReplayActivity.this);
            DailyLearnApi fetcher = new DailyLearnApi(ZhibokeReplayActivity.this, this);
            fetcher.loadZhibokeReplayUrl(userId, zhibokeId, replayId);

        } catch (JSONException e) {
            e.printStackTrace();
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
        MobclickAgent.onPageEnd("ZhibokeReplayActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZhibokeReplayActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONArray response, String url_tag) {
        DateUtils.hideLoading();
    }

    @Override
    public void requestCompleted(JSONObject response, String url_tag) {
        DateUtils.hideLoading();
        // An empty object carries nothing to act on, so the screen stays as it is.
        if (response.length() == 0)
            return;
        // Only the replay URL request is handled; any other tag is ignored after the loading
        // indicator is hidden.
        if (url_tag.equals("zhibokeReplayURL")) {
            try {
                // A 'result' of 'success' plus a 'url' value opens CaptureActivity with the replay
                // and course ids, the relayed URLs, the replay URL and both titles. Any other
                // result shows a notice that the replay is not ready. A missing 'result' or 'url'
                // key throws and is only logged, so neither the screen nor the dialog appears.
                if (response.getString("result").equals("success")) {
                    studentUrl = response.getString("url");
                    DailyLearnApp.logFlurryEvent("LiveReplay",
                            "LiveCourseID", zhibokeId + "_" + replayId);
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("id", replayId);
                    intent.putExtra("zid", zhibokeId);
                    intent.putExtra("qrcodeUrl", qrcodeUrl);
                    intent.putExtra("postUrl", postUrl);
                    intent.putExtra("studentUrl", studentUrl);
                    intent.putExtra("from", "ScanCodeEntry");
                    intent.putExtra("title",replayTitle);
                    intent.putExtra("zhiboke_title",zhibokeTitle);
                    startActivity(intent);
                    replayList.setOnItemClickListener(this);

                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("回放还未准备好，如需帮助请联系客服")
                            .setPositiveButton("好哒", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        DateUtils.hideLoading();
    }
}
