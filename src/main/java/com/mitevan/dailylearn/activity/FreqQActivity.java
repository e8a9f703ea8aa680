/*
 * Shows one frequently-asked-question entry. onCreate picks the day or night about-us layout by
 * selMode and asks DailyLearnApi.loadFreqQuestions for the content. The array callback puts the
 * first entry's HTML into tvAbout and its title into the action bar. Four analytics agents follow
 * the lifecycle, and a failed request only shows a toast.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用说明 FreqQuestion
 */

@SuppressWarnings("deprecation")
public class FreqQActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Unlike the other settings pages, the layout itself changes with the mode, so tvAbout
        // must exist in both layouts.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0){
            setContentView(R.layout.activity_about_us);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        }else{
            setContentView(R.layout.night_activity_about_us);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);
		// 启用顶栏Home返回
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The reply arrives asynchronously in requestCompleted(JSONArray, ...) under the api name
		// "freqQuestion".
		new DailyLearnApi(this, this).loadFreqQuestions();
	}

    @Override
    public boolean onOptionsItemSelected (MenuItem item) { //ActionBar。- Home图标
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		StatService.onPause(this);
		MobclickAgent.onPageEnd("FreqQActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		StatService.onResume(this);
		MobclickAgent.onPageStart("FreqQActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A session restarted within 60000 ms of onStop continues the same Flurry session.
		FlurryAgent.setContinueSessionMillis(60000);
		FlurryAgent.onStartSession(this, getString(R.string.flurry_apikey));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void requestCompleted(org.json.JSONArray response, String apiName) {
		try {
			// An empty array or another api name leaves the page unchanged; only element 0 is
			// used, and further entries are ignored.
			if (response.length() != 0 && apiName.equals("freqQuestion")) {
                TextView tvAbout =  (TextView)findViewById(R.id.tvAbout);
                // Html.fromHtml turns the content's markup into styled text for the TextView.
                tvAbout.setText(Html.fromHtml(response.getJSONObject(0).getString("content")));
                // 获取问答标题
                String title =  response.getJSONObject(0).getString("title");
                getSupportActionBar().setTitle(title);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestCompleted(JSONObject response, String apiName) {

	}

	@Override
	public void requestEndedWithError(VolleyError error) {
		Toast.makeText(this, "加载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
	}
}
