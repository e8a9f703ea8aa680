/*
 * Shows the study points of one note and gates the note's two tests behind them. The first test
 * uses action "xq" and is shown on the reshen button; the second uses "xh" and is shown on the
 * tongguan button. onCreate reads the note extras, picks the day or night layout from "selMode",
 * sets the buttons from the finished flag and stored prefs, and requests the question set and the
 * point list. Replies arrive in requestCompleted by tag, and test or point screens report back
 * through onActivityResult with request codes 11, 12 and 13. updateTongguanButton opens the second
 * test only after the first is done and every point has been opened. Progress is kept in
 * DailyLearnApp.userPrefs under "xq"+nid, "xh"+nid, the nid itself and each point id.
 */
package com.mitevan.dailylearn.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyPointActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    private DailyLearnApi syncManager = null;
    android.support.v7.app.ActionBar actionBar;
    LinearLayout pointContainer;
    /**
     * Taken from the intent extras in onCreate; finished is the string "true" or "false" (default
     * "false"), and date defaults to "".
     */
    String noteId, noteTitle, finished, date;
    TextView descriptionView;
    /**
     * Keys are point indices as strings ("0", "1", ...) and values are "true" or "false".
     * updateTongguanButton looks them up as 0..size-1, so the keys must stay contiguous from 0.
     */
    HashMap<String, String> pointFinishedStates;
    Button reshenButton, tongguanButton;
    /**
     * True once the first test is known to be done, either from prefs or from result 11.
     * updateTongguanButton does nothing while it is false.
     */
    boolean reshenUnlocked;
    /**
     * 0 selects the day layouts and drawables; any other value selects the night ones, both here
     * and for each point row.
     */
    int selectedMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        selectedMode = DailyLearnApp.storePrefs.getInt("selMode",0);

        if (selectedMode == 0){

            setContentView(R.layout.activity_study_point);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

        }else {

            setContentView(R.layout.night_activity_study_point);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }

        NightMode.setTitleColor(StudyPointActivity.this);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // getExtras() is dereferenced directly, so this screen needs to be started with extras.
        noteTitle = getIntent().getExtras().getString("note");
        if (noteTitle == null) {
            noteTitle = "";
        }

        noteId = getIntent().getExtras().getString("nid");
        finished = getIntent().getExtras().getString("finish");
        if (finished == null) {
            finished = "false";
        }

        date = getIntent().getExtras().getString("date");
        if (date == null) {
            date = "";
        }

        actionBar.setTitle(noteTitle);

        descriptionView = (TextView) findViewById(R.id.studypoint_jianjie);
        pointFinishedStates = new HashMap<>();
        reshenButton = (Button) findViewById(R.id.btn_reshen);
        tongguanButton = (Button) findViewById(R.id.btn_tongguan);
        pointContainer = (LinearLayout) findViewById(R.id.study_point_container);

        syncManager = new DailyLearnApi(this, this);

        // For a finished note, tongguan goes straight to the second test's analysis and never runs
        // through updateTongguanButton, which returns early on this flag.
        if (finished.equals("true")) {

            // 已完成：通关按钮直接查看统计
            tongguanButton.setBackgroundResource(R.drawable.tongguan2);
            tongguanButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent analysis = new Intent();
                    analysis.setClass(StudyPointActivity.this, MeasureAnalysisActivity.class);
                    analysis.putExtra("isBefore", false);
                    analysis.putExtra("nid", noteId);
                    analysis.putExtra("action", "xh");
                    analysis.putExtra("url", ApiRequests.getTestApiUrlByDate(noteId, DailyLearnApp.storePrefs.getString("unique_user_id", ""), date, "xh"));
                    startActivity(analysis);
                }
            });

            String url = ApiRequests.getTestApiUrlByDate(noteId, DailyLearnApp.storePrefs.getString("unique_user_id", ""), date, "xq");
            syncManager.loadQuestionSet(url, true);

        } else {

            // 已做过精研则直接查看解析，否则加载题目
            if (DailyLearnApp.userPrefs.getBoolean("xq" + noteId, false)) {

                // The first test was already done, so reshen opens its dated analysis right away
                // and no question set is fetched.
                reshenUnlocked = true;
                reshenButton.setVisibility(View.VISIBLE);
                reshenButton.setBackgroundResource(R.drawable.reshen2);
                reshenButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent analysis = new Intent();
                        analysis.setClass(StudyPointActivity.this, MeasureAnalysisActivity.class);
                        analysis.putExtra("isBefore", true);
                        analysis.putExtra("nid", noteId);
                        analysis.putExtra("action", "xq");
                        analysis.putExtra("url", ApiRequests.getTestApiUrlByDate(noteId, DailyLearnApp.storePrefs.getString("unique_user_id", ""), date, "xq"));
                        startActivity(analysis);

                    }
                });

            } else {

                // Not yet done: the undated question-set URL is fetched, and the reply enables
                // reshen.
                String url = ApiRequests.getTestApiUrl(noteId, "xq", DailyLearnApp.storePrefs.getString("unique_user_id", ""));
                syncManager.loadQuestionSet(url, false);

            }

            // Until updateTongguanButton replaces this listener, tapping tongguan only shows the
            // "notestudyintro" text from the cached alertList. If that entry is missing, the
            // JSONException is caught and nothing is shown.
            tongguanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(StudyPointActivity.this)
                                .setMessage(DailyLearnApp.dailyCache.getJSONObject("alertList").getJSONObject("notestudyintro")
                                        .getString("content"))
                                .setTitle(DailyLearnApp.dailyCache.getJSONObject("alertList").getJSONObject("notestudyintro")
                                        .getString("title"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 初始化通关状态
        if (!DailyLearnApp.userPrefs.contains("xh" + noteId)) {
            // Written only when absent, so an existing true for the second test is never reset
            // here.
            SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
            editor.putBoolean("xh" + noteId, false);
            editor.commit();
        }

        // Uses the raw "note" extra, which may be null, unlike noteTitle, which was defaulted to
        // "".
        syncManager.loadGuilei(getIntent().getExtras().getString("note"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {

        // Each tag adds views or listeners; a JSONException stops the branch partway, keeping
        // whatever was already added.
        if (response == null) {
            return;
        }

        try {

            // One row is inflated per point, with its text taken from the point's "name".
            if (tag.equals("guilei")) {
                final JSONArray guileiSet = response.getJSONArray("guilei");
                descriptionView.setText(response.getString("description"));
                for (int i = 0; i < guileiSet.length(); i++) {

                    TextView pointItem;

                    if (selectedMode==0){

                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        pointItem = (TextView) inflater.inflate(R.layout.item_studypoint, pointContainer, false);

                    }else {

                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        pointItem = (TextView) inflater.inflate(R.layout.nigth_item_studypoint, pointContainer, false);
                    }

                    pointItem.setText(guileiSet.getJSONObject(i).getString("name"));

                    // Each index starts as "false" and becomes "true" if the stored flag for that
                    // point's id is true. For example, a point whose id is stored as true is
                    // marked "true" at its index.
                    pointFinishedStates.put(String.valueOf(i), "false");
                    if (DailyLearnApp.userPrefs.getBoolean(guileiSet.getJSONObject(i).getString("id"), false)) {
                        pointFinishedStates.put(String.valueOf(i), "true");
                    }

                    // Seeds a false flag for any point id not stored yet.
                    if (!DailyLearnApp.userPrefs.contains(guileiSet.getJSONObject(i).getString("id"))) {
                        SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
                        editor.putBoolean(guileiSet.getJSONObject(i).getString("id"), false);
                        editor.commit();
                    }

                    final int index = i;
                    pointItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap marks the point as opened in memory only; result 13 then
                            // triggers a recheck of the tongguan button.
                            pointFinishedStates.put(String.valueOf(index), "true");

                            Intent pointIntent = new Intent();
                            pointIntent.setClass(StudyPointActivity.this, PointDetailActivity.class);
                            try {
                                // The first "guileiID" put is overwritten by the second.
                                pointIntent.putExtra("guileiID", "");
                                pointIntent.putExtra("guileiID", guileiSet.getJSONObject(index).getString("id"));
                                pointIntent.putExtra("nid", getIntent().getExtras().getString("nid"));
                                pointIntent.putExtra("title",
                                        getIntent().getExtras().getString("note") + " - " + guileiSet.getJSONObject(index).getString("name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivityForResult(pointIntent, 13);
                        }
                    });

                    pointContainer.addView(pointItem);
                }

                // Runs after all rows are added, so a test result that came back earlier is
                // rechecked against the full list.
                updateTongguanButton();

            } else if (tag.equals("questionsByNote")) {

                // Shows reshen in its not-done state. It passes the whole reply as "data" to
                // MeasureActivity and waits for result 11.
                if (response.has("questions")) {
                    reshenUnlocked = false;
                    reshenButton.setVisibility(View.VISIBLE);
                    reshenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent measure = new Intent();
                            measure.setClass(StudyPointActivity.this, MeasureActivity.class);
                            measure.putExtra("isBefore", true);
                            measure.putExtra("nid", noteId);
                            measure.putExtra("action", "xq");
                            measure.putExtra("date", date);
                            measure.putExtra("data", response.toString());
                            measure.putExtra("url", ApiRequests.getTestApiUrl(noteId, "xq", DailyLearnApp.storePrefs.getString("unique_user_id", "")));
                            startActivityForResult(measure, 11);
                        }
                    });

                    // Seeds the first-test flag as false only if it is absent.
                    if (!DailyLearnApp.userPrefs.contains("xq" + noteId)) {
                        SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
                        editor.putBoolean("xq" + noteId, false);
                        editor.commit();
                    }
                }

            } else if (tag.equals("finishedReshen")) {

                // Shows reshen in its done state, opening the dated analysis for the first test.
                if (response.has("questions")) {
                    reshenButton.setVisibility(View.VISIBLE);
                    reshenButton.setBackgroundResource(R.drawable.reshen2);
                    reshenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent analysis = new Intent();
                            analysis.setClass(StudyPointActivity.this, MeasureAnalysisActivity.class);
                            analysis.putExtra("isBefore", true);
                            analysis.putExtra("nid", noteId);
                            analysis.putExtra("action", "xq");
                            analysis.putExtra("url", ApiRequests.getTestApiUrlByDate(noteId, DailyLearnApp.storePrefs.getString("unique_user_id", ""), date, "xq"));
                            startActivity(analysis);

                        }
                    });
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns early for a finished note, while the first test is still locked, or when any point
     * is "false". An empty map passes the loop, so before the point list loads (or with zero
     * points) the button is enabled as soon as the first test is unlocked.
     */
    private void updateTongguanButton() {
        if (finished.equals("true") || !reshenUnlocked) {
            return;
        }

        for (int i = 0; i < pointFinishedStates.size(); i++) {
            if (pointFinishedStates.get(String.valueOf(i)).equals("false")) {
                return;
            }
        }

        // 选择开始统关还是查看统计
        if (DailyLearnApp.userPrefs.getBoolean("xh" + noteId, false)) {
            // The second test is already done, so tongguan opens its dated analysis.
            tongguanButton.setBackgroundResource(R.drawable.tongguan2);
            tongguanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent analysis = new Intent();
                    analysis.setClass(StudyPointActivity.this, MeasureAnalysisActivity.class);
                    analysis.putExtra("isBefore", false);
                    analysis.putExtra("nid", noteId);
                    analysis.putExtra("action", "xh");
                    analysis.putExtra("data", "");
                    analysis.putExtra("url", ApiRequests.getTestApiUrlByDate(noteId, DailyLearnApp.storePrefs.getString("unique_user_id", ""), date, "xh"));
                    startActivity(analysis);
                }
            });
        } else {
            // Otherwise tongguan starts the second test and waits for result 12.
            tongguanButton.setBackgroundResource(R.drawable.tongguan);
            tongguanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent measure = new Intent();
                    measure.setClass(StudyPointActivity.this, MeasureActivity.class);
                    measure.putExtra("action", "xh");
                    measure.putExtra("isBefore", false);
                    measure.putExtra("date", date);
                    measure.putExtra("nid", noteId);
                    measure.putExtra("url", ApiRequests.getTestApiUrl(noteId, "xh", DailyLearnApp.storePrefs.getString("unique_user_id", "")));
                    startActivityForResult(measure, 12);
                }
            });
        }
    }

    /**
     * Array replies and errors are ignored on this screen.
     */
    @Override
    public void requestCompleted(JSONArray jsonArrays, String tag) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only matching request and result codes count. 11 is the first test, 12 the second, and
        // 13 a point detail screen.
        if (requestCode == 11 && resultCode == 11) {

            reshenButton.setBackgroundResource(R.drawable.reshen2);
            reshenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent analysis = new Intent();
                    analysis.setClass(StudyPointActivity.this, MeasureAnalysisActivity.class);
                    analysis.putExtra("isBefore", true);
                    analysis.putExtra("nid", noteId);
                    analysis.putExtra("action", "xq");
                    analysis.putExtra("url", ApiRequests.getTestApiUrlByDate(noteId, DailyLearnApp.storePrefs.getString("unique_user_id", ""), date, "xq"));
                    startActivity(analysis);

                }
            });

            // The "xq" flag is written only when userPrefs already has a key equal to the bare
            // noteId; the in-memory unlock below happens either way.
            if (DailyLearnApp.userPrefs.contains(noteId)) {
                // 获取Editor
                SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
                // 得到Editor后，写入需要保存的数据
                editor.putBoolean("xq" + noteId, true);
                // 提交修改
                editor.commit();
            }
            reshenUnlocked = true;
            // Unlocking can be the last missing condition, so the tongguan button is rechecked
            // right away.
            updateTongguanButton();

        } else if (requestCode == 12 && resultCode == 12) {
            // Puts tongguan into its done state, opening the dated analysis for the second test.
            tongguanButton.setBackgroundResource(R.drawable.tongguan2);
            tongguanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent analysis = new Intent();
                    analysis.setClass(StudyPointActivity.this, MeasureAnalysisActivity.class);
                    analysis.putExtra("isBefore", false);
                    analysis.putExtra("nid", noteId);
                    analysis.putExtra("action", "xh");
                    analysis.putExtra("data", "");
                    analysis.putExtra("url", ApiRequests.getTestApiUrlByDate(noteId, DailyLearnApp.storePrefs.getString("unique_user_id", ""), date, "xh"));
                    startActivity(analysis);
                }
            });

            if (DailyLearnApp.userPrefs.contains(noteId)) {
                // 获取Editor
                SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
                // 得到Editor后，写入需要保存的数据
                editor.putBoolean("xh" + noteId, true);
                // Both the "xh" flag and the bare noteId flag are set, under the same
                // stored-noteId condition as the first-test write.
                editor.putBoolean(noteId, true);
                // 提交修改
                editor.commit();
            }

        } else if (requestCode == 13 && resultCode == 13) {
            // Returning from a point detail rechecks whether every point is now opened.
            updateTongguanButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each analytics pause call here has a matching resume call in onResume; the page name for
        // MobclickAgent is recorded by hand.
        TCAgent.onPause(this);

        StatService.onPause(this);

        MobclickAgent.onPageEnd("StudyPointActivity");
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onResume(this);

        StatService.onResume(this);

        MobclickAgent.onPageStart("StudyPointActivity");
        MobclickAgent.onResume(this);

    }

}
