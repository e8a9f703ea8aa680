/*
 * Lets the user pick one of four study-time rows, marks the chosen row with a check icon, and
 * saves the choice as an int from 1 to 4 under "study_time" in DailyLearnApp.storePrefs. onCreate
 * picks the day or night layout from "selMode", reads the stored value, restores the check mark
 * through highlightSelected, and gives one click listener to all four rows. The "下一步" action item
 * refuses to go on while nothing is selected; otherwise it saves again and opens
 * MeasureTipActivity. The Up button logs a give-up event and finishes, and pause and resume are
 * forwarded to three analytics agents.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.NightMode;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class StudyTimeActivity extends android.support.v7.app.ActionBarActivity {

    /**
     * Current choice: 0 means none, and 1 to 4 match studytime_line1 to studytime_line4; it is
     * seeded from preferences and then changed by clicks.
     */
    int selectedTime;

    TextView line1View;
    TextView line2View;
    TextView line3View;
    TextView line4View;
    /**
     * The row now showing the check icon, so the next click can clear it; it stays null until a
     * row is chosen or restored.
     */
    TextView selectedView;

    Drawable checkIcon;
    View.OnClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A "selMode" of 0 selects the day layout and action bar; any other value selects the
        // night variants.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            setContentView(R.layout.activity_study_time);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.night_activity_study_time);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }

        // Change title color
        NightMode.setTitleColor(this);

        // Set label
        getSupportActionBar().setTitle("选择学习时间");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get user's study time store in SharePreferences
        selectedTime = DailyLearnApp.storePrefs.getInt("study_time", 0);

        // TextView
        line1View = (TextView) findViewById(R.id.studytime_line1);
        line2View = (TextView) findViewById(R.id.studytime_line2);
        line3View = (TextView) findViewById(R.id.studytime_line3);
        line4View = (TextView) findViewById(R.id.studytime_line4);

        // Get check drawable
        checkIcon = getResources().getDrawable(R.drawable.check);
        // setCompoundDrawables only draws drawables that have bounds, so the icon is sized here
        // once (24 by 24 pixels) and shared by all rows.
        checkIcon.setBounds(0, 0, 24, 24);

        // If user has select a time, hightlight it
        if (selectedTime != 0) {
            // This must run after the four row views and checkIcon are assigned, because
            // highlightSelected uses both.
            highlightSelected();
        }

        // Hightlight the card that users select
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((TextView)v).setCompoundDrawables(null, null, checkIcon, null);

                // The old row is cleared only when it is a different view, so clicking the checked
                // row twice keeps its icon.
                if (
                        selectedView != null &&
                        selectedView != (TextView) v
                ) {
                    selectedView.setCompoundDrawables(null, null, null, null);
                }
                selectedView = (TextView) v;

                // Only the four rows get this listener, so every click lands in one of these
                // cases.
                switch (v.getId()) {
                    case R.id.studytime_line1:
                        selectedTime = 1;
                        break;
                    case R.id.studytime_line2:
                        selectedTime = 2;
                        break;
                    case R.id.studytime_line3:
                        selectedTime = 3;
                        break;
                    case R.id.studytime_line4:
                        selectedTime = 4;
                        break;
                }

                // Store user study time
                SharedPreferences.Editor preferenceEditor = DailyLearnApp.storePrefs.edit();
                preferenceEditor.putInt("study_time", selectedTime);
                // commit writes synchronously, so the choice is already stored even if the user
                // leaves without pressing Next.
                preferenceEditor.commit();
            }
        };

        line1View.setOnClickListener(itemClickListener);
        line2View.setOnClickListener(itemClickListener);
        line3View.setOnClickListener(itemClickListener);
        line4View.setOnClickListener(itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem register = menu.add("下一步");
        // 2 is MenuItemCompat.SHOW_AS_ACTION_ALWAYS, which keeps the item in the action bar.
        MenuItemCompat.setShowAsAction(register, 2);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item is matched by its title because menu.add was called without an id.
        if ("下一步".equals(item.getTitle())) {

            // 0 means the user has not picked a row yet, for example on a first visit with no
            // stored value.
            if (selectedTime == 0) {
                Toast.makeText(StudyTimeActivity.this, "请先选择学习时间", Toast.LENGTH_SHORT).show();
            } else {
                // Store user study time
                SharedPreferences.Editor preferenceEditor = DailyLearnApp.storePrefs.edit();
                preferenceEditor.putInt("study_time", selectedTime);
                preferenceEditor.commit();

                Intent intent = new Intent();
                intent.setClass(this, MeasureTipActivity.class);
                startActivity(intent);
            }

        } else if (item.getItemId() == android.R.id.home) {

            // Log that the user gave up setting the plan
            DailyLearnApp.logFlurryEvent("SetPlan", "GiveUpPoint", "Time");

            finish();
        }

        // Both branches still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    // Mark the stored study time as selected
    private void highlightSelected() {
        // A stored value outside 1 to 4 leaves every row unmarked and selectedView null.
        switch (selectedTime) {
            case 1:
                line1View.setCompoundDrawables(null, null, checkIcon, null);
                selectedView = line1View;
                break;
            case 2:
                line2View.setCompoundDrawables(null, null, checkIcon, null);
                selectedView = line2View;
                break;
            case 3:
                line3View.setCompoundDrawables(null, null, checkIcon, null);
                selectedView = line3View;
                break;
            case 4:
                line4View.setCompoundDrawables(null, null, checkIcon, null);
                selectedView = line4View;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("StudyTimeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("StudyTimeActivity");
        MobclickAgent.onResume(this);
    }
}
