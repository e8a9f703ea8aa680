/*
 * Presents the entry screen for a placement quiz. Its start button opens MeasureActivity with from
 * "measuretip", isBefore false, action "plan" and a fixed question URL, then logs an event. Its
 * "skip" menu item opens PlanConfermActivity with isMeasured false and logs a different event. The
 * up arrow closes the screen.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.network.ApiInterface;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class MeasureTipActivity extends ActionBarActivity implements ApiInterface {

    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the other quiz screens, night mode here also switches to a separate layout.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            setContentView(R.layout.activity_measure_tip);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.night_activity_measure_tip);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);

        getSupportActionBar().setTitle("参加测评");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startButton = (Button)findViewById(R.id.btn_measuretip);
        startButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MeasureTipActivity.this, MeasureActivity.class);
                        // MeasureActivity checks this "from" value on back press; with no "data"
                        // extra, it fetches the questions from "url".
                        intent.putExtra("from", "measuretip");
                        intent.putExtra("isBefore", false);
                        intent.putExtra("action", "plan");
                        intent.putExtra("url", "http://quiz.example/api/?type=test&cat=shouci");
                        startActivity(intent);
                        // Logged when the quiz is launched, not when it is completed.
                        DailyLearnApp.logFlurryEvent("SetPlan", "GiveUpPoint", "Success1");
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item has no id and is matched by its title in onOptionsItemSelected; 2 is
        // SHOW_AS_ACTION_ALWAYS. Returning true makes the menu show.
        MenuItemCompat.setShowAsAction(menu.add("跳过"), 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skipping goes to plan confirmation with isMeasured false; this screen stays on the back
        // stack.
        if ("跳过".equals(item.getTitle())) {
            Intent intent = new Intent();
            intent.setClass(MeasureTipActivity.this, PlanConfermActivity.class);
            intent.putExtra("isMeasured", false);
            startActivity(intent);
            DailyLearnApp.logFlurryEvent("SetPlan", "GiveUpPoint", "Success2");
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics agents and ends page tracking; it is paired with onResume.
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MeasureTipActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("MeasureTipActivity");
        MobclickAgent.onResume(this);
    }
}
