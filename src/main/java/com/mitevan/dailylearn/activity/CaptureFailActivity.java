/*
 * Asks the server for the replay address tied to the course_id and zhiboke_id extras, and shows it
 * to the user. onCreate sends the request with the stored unique_user_id, or an empty string if
 * none is stored. This activity is also the ResponseListener, so the reply comes back to its own
 * requestCompleted. That method writes the address into the text view when the server reports
 * success.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureFailActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    TextView urlTextView;
    /**
     * Null until a reply arrives. A non-success reply sets it to an empty string, and a success
     * reply sets it to the returned address.
     */
    String replayUrl;
    String courseId;
    String zhibokeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture_fail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setTitle("扫码失败？");

        urlTextView = ((TextView) findViewById(R.id.capture_fail_url));

        courseId = getIntent().getStringExtra("course_id");
        zhibokeId = getIntent().getStringExtra("zhiboke_id");
        DailyLearnApi api = new DailyLearnApi(this, this);
        // The call returns at once. The result comes back later through requestCompleted with the
        // tag "zhibokeReplayURL".
        api.loadZhibokeReplayUrl(DailyLearnApp.storePrefs.getString("unique_user_id", ""), zhibokeId, courseId);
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
        MobclickAgent.onPageEnd("CaptureFailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CaptureFailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONObject dictionary, String requestTag) {

        // An empty reply object is ignored, so the text view keeps whatever the layout gave it.
        if (dictionary.length() != 0) {

            if (requestTag.equals("zhibokeReplayURL")) {

                try {
                    // getString throws JSONException if "result" or "url" is missing. The catch
                    // below then leaves both the field and the text view unchanged.
                    if (dictionary.getString("result").equals("success")) {
                        replayUrl = dictionary.getString("url");
                        urlTextView.setText(replayUrl);
                    } else {
                        replayUrl = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void requestCompleted(JSONArray dictionary, String requestTag) {

    }

    /**
     * Array replies and network errors are ignored here, so a failed request simply shows no
     * address.
     */
    @Override
    public void requestEndedWithError(VolleyError error) {

    }
}
