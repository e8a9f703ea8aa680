/*
 * Shows the "url" extra in a WebView under the "title" extra, keeping it hidden behind a progress
 * bar until a page finishes. Missing string extras default to empty, and "kid" defaults to "0".
 * onCreate records a start time. onStop sends kid and the time elapsed since then to
 * DailyPlan.update through planRequester, and it ends the ReadNews timed event when "from" is
 * "news". The ResponseListener callbacks for planRequester's requests are left empty.
 */
package com.mitevan.dailylearn.activity;

import com.mitevan.lib_basic.volley.ServerSetting;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.DailyPlan;
import com.mitevan.dailylearn.model.NightMode;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPageActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {
	
	/**
	 * Built with this activity as both context and listener, then handed to DailyPlan.update in
	 * onStop.
	 */
	private DailyLearnApi planRequester = null;
	
	String url;
	String title;
	String from;
	String kid;
	
	WebView webView;
	ProgressBar progressBar;
	
	long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webpage);
		
		webView = (WebView)findViewById(R.id.webpage);
		webView.setVisibility(View.GONE);
		
		progressBar = (ProgressBar)findViewById(R.id.web_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		url = this.getIntent().getExtras().getString("url");
		if (url == null) {
			url = "";
		}
		
		title = this.getIntent().getExtras().getString("title");
		if (title == null) {
			title = "";
		}
		
		from = this.getIntent().getExtras().getString("from");
		if (from == null) {
			from = "";
		}
		
		kid = this.getIntent().getExtras().getString("kid");
		if (kid == null) {
			// "0" is the kid passed to DailyPlan.update when the intent has none.
			kid = "0";
		}

		// Day/Night Mode
		if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		} else {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
		}

		// Change title color
		NightMode.setTitleColor(this);
		
		planRequester = new DailyLearnApi(this,this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(ServerSetting.apply(url));
		// The client is replaced after loadUrl; its onPageFinished hides the progress bar and
		// reveals the page on every load.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);

				webView.setVisibility(View.VISIBLE);
			}
		});
		
		// Set only in onCreate, so each onStop measures from creation: a stop at 30 s reports
		// 30000 ms, and a later stop at 50 s reports 50000 ms.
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
	protected void onPause() {
		super.onPause();
		
		TCAgent.onPause(this);
		StatService.onPause(this);
        MobclickAgent.onPageEnd("WebPageActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		TCAgent.onResume(this);
		StatService.onResume(this);
        MobclickAgent.onPageStart("WebPageActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		DailyPlan.update(this, kid, System.currentTimeMillis() - startTime, planRequester);

		// from defaults to "", so this comparison cannot hit a null.
		if (from.equals("news"))
        {
        	FlurryAgent.endTimedEvent("ReadNews");
        }
	}
	
	/**
	 * Errors and responses from planRequester's requests are ignored.
	 */
	@Override
	public void requestEndedWithError(VolleyError error) {
	}
	
	@Override
	public void requestCompleted(JSONObject response, String url) {
	}
	
	@Override
	public void requestCompleted(JSONArray response, String url) {
	}
}
