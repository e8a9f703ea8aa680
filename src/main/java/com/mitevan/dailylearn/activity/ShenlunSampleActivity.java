/*
 * Shows the sample answer for one shenlun question, identified by the shenlunId and questionId
 * intent extras, and offers the question's source materials in a popup. onCreate requests the
 * sample text, and the "材料" menu item builds or toggles a full-screen popup that requests the
 * materials on first build. Both requests answer through the ResponseListener callbacks: the array
 * callback fills the content view, and the object callback fills the popup's list and side index.
 * popupWindow is shared state between the menu handler and the callbacks, and setting it back to
 * null makes the next tap rebuild the popup and request the materials again.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.ShenlunInfoAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.customUI.HtmlTextFormatter;
import com.mitevan.dailylearn.customUI.SideSelector;
import com.mitevan.dailylearn.model.FlurryManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenlunSampleActivity extends ActionBarActivity implements ResponseListener {

	/**
	 * View the popup drops down from. It is resolved on the first "材料" tap and then reused.
	 */
	View anchorView;
	TextView titleView;
	TextView contentView;
	String shenlunId;
	String questionId;
	/**
	 * Materials popup. Null means it has not been built yet, or it was torn down by the Up button
	 * or a request error.
	 */
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenlun_sample);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

		titleView = (TextView) findViewById(R.id.shenlun_sample_title);
		contentView = (TextView) findViewById(R.id.shenlun_sample_content);
		shenlunId = getIntent().getStringExtra("shenlunId");
		questionId = getIntent().getStringExtra("questionId");
		titleView.setText(getIntent().getStringExtra("questionStr"));

		/*
		 * 请求申论摘要
		 */
		new DailyLearnApi(this, this).loadShenlunSample(shenlunId, questionId);

		// Parameters for the ReadShenlun analytics event. Material starts as "0" and becomes "1"
		// once the materials popup is opened, and the event itself is logged in onStop.
		DailyLearnApp.putEventParam("ReadShenlun", "Entry", "List");
		DailyLearnApp.putEventParam("ReadShenlun", "ShenlunID", shenlunId + "_" + questionId);
		DailyLearnApp.putEventParam("ReadShenlun", "Material", "0");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added by title only, so onOptionsItemSelected recognises it by comparing
		// titles rather than ids.
		MenuItemCompat.setShowAsAction(menu.add("材料"),
				2);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			// A popup that is still showing is closed before finishing, so its window does not
			// outlive the activity.
			if(popupWindow!=null && popupWindow.isShowing()){
				popupWindow.dismiss();
				popupWindow = null;
			}
			finish();
		}else if(item.getTitle().equals("材料")){
			DailyLearnApp.putEventParam("ReadShenlun", "Material", "1");
			// The menu item is added without its own id, so findViewById may find nothing. In that
			// case the popup is anchored under the title view instead.
			if (anchorView == null) {
				int i = item.getItemId();
				anchorView = findViewById(i);
				if (anchorView == null) {
					anchorView = titleView;
				}
			}
			// There are three cases: build the popup and fetch the materials, hide a showing
			// popup, or re-show a hidden one without fetching again.
			if (popupWindow == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				View popupView = layoutInflater.inflate(R.layout.popview_shenlun_info,null, false);
				// The progress bar stays visible until requestCompleted(JSONObject) receives the
				// materials and hides it.
				popupView.findViewById(R.id.pb_load_cailiao).setVisibility(View.VISIBLE);

				popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, true);
				popupWindow.setContentView(popupView);
				popupWindow.setHeight(LayoutParams.MATCH_PARENT);
				popupWindow.setWidth(LayoutParams.MATCH_PARENT);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(false);
				popupWindow.showAsDropDown(anchorView);
				popupWindow.update();
				new DailyLearnApi(this, this).loadShenlunInfo(shenlunId);
			} else if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(anchorView);
				popupWindow.update();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShenlunSampleActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShenlunSampleActivity");
		MobclickAgent.onResume(this);


	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryManager.logEvent("ReadShenlun");
	}

	@Override
	public void requestCompleted(JSONArray response, String tag) {

		// An empty array leaves the content view unchanged.
		if (response.length() != 0) {
			if(tag.equals("shenlunSample")){
				try {
					String title = "";
					for (int i = 0; i < response.length(); i++) {
						// Each array element is one paragraph. Its <p> tags are stripped and a
						// newline is appended, so "<p>abc</p>" becomes "abc\n".
						String item = response.getString(i);
						item = item.replaceAll("<p>", "");
						String line = item.replaceAll("</p>", "");
						line+="\n";
						title += line;
					}

					HtmlTextFormatter.setText(title, contentView);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void requestCompleted(JSONObject response, String tag) {
		// An empty object is ignored, and the popup keeps showing its progress bar.
		if (response.length() != 0) {
			if(tag.equals("shenlunInfo")){
				try {
					JSONArray result = response.getJSONArray("information");
					List<String> list = new ArrayList<String>();
					// The static index labels are replaced on every response with "1" through n,
					// so three items give "1", "2" and "3".
					SideSelector.indexLabels = new ArrayList<String>();

					for (int i = 0; i < result.length(); i++) {
						list.add(result.getString(i));
						SideSelector.indexLabels.add(1+i+"");
					}

					// The popup may have been nulled by the Up button or an error while the
					// request was in flight. In that case the parsed list is dropped.
					if (popupWindow == null) {
						return;
					}
					ListView listView = (ListView) popupWindow.getContentView().findViewById(
							R.id.list_view);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(new ShenlunInfoAdapter(this,
							R.layout.shenlun_info_item, list));
					SideSelector sideSelector = (SideSelector) popupWindow
							.getContentView().findViewById(R.id.side_selector);
					sideSelector.setVisibility(View.VISIBLE);
					sideSelector.setListView(listView);
					popupWindow.getContentView().findViewById(R.id.pb_load_cailiao)
							.setVisibility(View.GONE);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void requestEndedWithError(VolleyError error) {
		// On any failure the popup is discarded, so the next "材料" tap builds it again and retries
		// the request.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
