/*
 * Screen asking the user to confirm a scanned QR action: the confirm button builds request
 * parameters from intent extras, chosen by the "from" extra, and posts them to the intent's
 * postUrl through DailyLearnApi with this activity as listener. The activity finishes when a
 * "qrInfo" reply reports result "success", or when cancel is pressed; array replies and errors are
 * ignored. A LiveScan event is recorded with value 1 on open and 2 on each confirm, and
 * onStart/onStop report lifecycle to the monitoring agent.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.FlurryManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class QRConfirmActivity extends Activity implements ResponseListener{
	
	String fromSource; //区分请求来源于直播课、模考还是其他
	Map<String, String> requestParams;
	String postUrl;
	Button confirmButton;
	Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrconfirm);
		
		confirmButton = (Button)findViewById(R.id.qr_confirm_button);
		cancelButton = (Button)findViewById(R.id.qr_confirm_cancel);
		postUrl = getIntent().getStringExtra("postUrl");
		fromSource = getIntent().getStringExtra("from");

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras are re-read on each click; a null or unrecognized "from" falls to the
				// course-parameter branch, which passes both zid and id.
				if (fromSource != null && fromSource.equals("ZhibokeStudy")) {
					requestParams = ApiRequests.buildZhibokeQueryParams("confirm","manage",
							getIntent().getStringExtra("zid"),
							getIntent().getStringExtra("uid"),
							getIntent().getStringExtra("sid"));
				} else if (fromSource != null && fromSource.equals("Mokao")){
					requestParams = ApiRequests.buildPaperParams("confirm", "paper",
							getIntent().getStringExtra("id"),
							getIntent().getStringExtra("uid"),
							getIntent().getStringExtra("sid"));
				} else {
					requestParams = ApiRequests.buildZhibokeCourseParams("confirm",
							getIntent().getStringExtra("uid"),
							getIntent().getStringExtra("sid"),
							getIntent().getStringExtra("zid"),
							getIntent().getStringExtra("id"));
				}
				// A new API object is built per click, so repeated taps send repeated requests;
				// the reply arrives in requestCompleted.
				new DailyLearnApi(QRConfirmActivity.this, QRConfirmActivity.this).loadQrInfo(requestParams, postUrl);
				DailyLearnApp.putEventParam("LiveScan", "Scan", "2");
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		DailyLearnApp.putEventParam("LiveScan", "Scan", "1");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped();
		super.onStop();
		FlurryManager.logEvent("LiveScan");
	}

	@Override
	public void requestCompleted(JSONArray response, String tag) {
		
	}

	@Override
	public void requestCompleted(JSONObject response, String tag) {
        // An empty reply is ignored; a reply lacking "result" makes getString throw JSONException,
        // which is caught and printed, leaving the screen open.
        if (response.length() == 0)
        {
            return;
        }
    	try {
    		if (tag.equals("qrInfo")) {
    			if (response.getString("result").equals("success")) {
    				finish();
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void requestEndedWithError(VolleyError error) {
		
	}
}
