/*
 * Shows a full-screen guide whose background depends on the "parent" extra. When the button is
 * pressed, it clears that screen's preference flag so the guide is not shown there again, then
 * closes. "discovery" and "mine" get their own images, while "maintab" keeps the layout's default
 * background and resets "isFirstTime". Lifecycle hooks report to Umeng analytics and the NBS
 * app-state monitor.
 */
package com.mitevan.dailylearn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class UserGuideActivity extends Activity
{
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		
		// "parent" must be present, because a missing extra makes the equals calls below throw a
		// NullPointerException.
		final String parent = this.getIntent().getExtras().getString("parent");
		if (parent.equals("discovery")) {
			mainLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.guide_discovery));
		} else if (parent.equals("mine")){
			mainLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.guide_mine));
		}
		
		button = (Button)findViewById(R.id.button);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor preferenceEditor = DailyLearnApp.storePrefs.edit();
				// An unknown parent value changes no flag but still commits and closes.
				if (parent.equals("maintab")) {
					preferenceEditor.putInt("isFirstTime", 0);
				} else if (parent.equals("discovery")) {
					preferenceEditor.putInt("showDiscoverGuide", 0);
				} else if(parent.equals("mine")) {
					preferenceEditor.putInt("showMineGuide", 0);
				}
				
				preferenceEditor.commit();
				
				finish();
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserGuideActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserGuideActivity");
		MobclickAgent.onResume(this);
	}

    @Override
    protected void onStart()
    {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

	@Override
	protected void onStop() {
		super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
	}
	
	
}
