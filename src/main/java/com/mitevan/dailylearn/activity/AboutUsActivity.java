/*
 * Shows an announcement screen. onCreate picks a day or night layout from the stored "selMode"
 * preference, then asks DailyLearnApi to load announcements, with this activity as the listener.
 * The array callback fills the text view and the action bar title from the first returned item.
 * The object and error callbacks do nothing, so on failure the screen keeps its layout text. The
 * lifecycle methods report pause, resume, start and stop to the analytics agents.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.NightMode;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends ActionBarActivity implements ResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "selMode" of 0, which is also the default when the key is unset, selects the day
        // layout and bar background; any other value selects the night pair.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            setContentView(R.layout.activity_about_us);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.night_activity_about_us);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout must already be set here, because the response arrives later through
        // requestCompleted, which looks up tvAbout.
        new DailyLearnApi(this, this).loadAnnouncements();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home (the up arrow) finishes the screen, but the item still reaches the superclass,
        // whose result is returned.
        switch (id){
            case android.R.id.home :
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("AboutUsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("AboutUsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 60 * 1000 is 60,000 ms, so a restart within one minute of the last session end continues
        // the same Flurry session.
        FlurryAgent.setContinueSessionMillis(60 * 1000);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_apikey));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void requestCompleted(JSONObject response, String flag) {

    }

    @Override
    public void requestCompleted(JSONArray response, String flag) {
        try {
            // Only a non-empty array with the "gonggao" flag is used, so an empty array leaves the
            // screen unchanged. The content is HTML, which is why it goes through Html.fromHtml
            // instead of being shown raw.
            if(response.length() != 0 && flag.equals("gonggao")) {
                JSONObject jResponse = response.getJSONObject(0);
                TextView tv = (TextView)findViewById(R.id.tvAbout);
                tv.setText(Html.fromHtml(jResponse.getString("content")));
                String title = jResponse.getString("title");
                getSupportActionBar().setTitle(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }

}
