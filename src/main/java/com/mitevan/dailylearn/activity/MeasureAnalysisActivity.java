/*
 * Shows a finished quiz for review, with the questions and their answers paged side by side by
 * MeasureViewPagerAdapter2. The data comes from "jaQuestions"/"jaAnswers" extras when opened from
 * "MineFragment", or otherwise from a request to the "url" extra behind a loading dialog. Each
 * page change updates the "n/total" title and rebuilds the options menu. The menu offers a report
 * item only while the current question's id is absent from cachePrefs. Confirming the report sends
 * the id to the server and records it in cachePrefs, and a successful reply shows a toast through
 * feedbackHandler.
 */
package com.mitevan.dailylearn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.MeasureViewPagerAdapter2;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.NightMode;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MeasureAnalysisActivity extends ActionBarActivity implements ResponseListener {
    ViewPager viewPager;
    MeasureViewPagerAdapter2 adapter;

    JSONArray questions;
    JSONArray answers;
    private ProgressDialog loadingDialog;
    private String from;
    /**
     * Held per instance; onCreate creates it bound to this activity.
     */
    private DailyLearnApi requester = null;
    /**
     * Id of the question on the current page, refreshed by showQuestions, onCreateOptionsMenu and
     * the report dialog; null until questions are loaded.
     */
    String questionId;

    private void findViews(){
        viewPager = (ViewPager)findViewById(R.id.measure_viewpager);
    }

    /**
     * Reads the current item's id before setting the adapter, so an empty questions array throws
     * JSONException here. That exception is logged and the pager stays hidden.
     */
    private void showQuestions() {
        try {
            questionId = questions.getJSONObject(viewPager.getCurrentItem())
                    .getString("id");
            adapter = new MeasureViewPagerAdapter2(MeasureAnalysisActivity.this, questions, answers);
            adapter.setViewPager(viewPager);
            viewPager.setAdapter(adapter);
            viewPager.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("1/" + String.valueOf(questions.length()));
            // Forces onCreateOptionsMenu to run again so the report item reflects the first
            // question; API 11+ uses the framework call, older devices use the support-library
            // one.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                invalidateOptionsMenu();
            } else {
               supportInvalidateOptionsMenu();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches load the same layout; only the action-bar background follows the
        // night-mode setting.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            setContentView(R.layout.activity_measure);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.activity_measure);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);

        // The up arrow is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();

        // Registered before any data exists; it reads questions only on page selection, which
        // requires an adapter and therefore loaded data.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                getSupportActionBar().setTitle(String.valueOf(position + 1)
                        + "/" + questions.length());

                // Rebuilding the menu on every page re-evaluates whether the new question was
                // already reported.
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    invalidateOptionsMenu();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        requester = new DailyLearnApi(MeasureAnalysisActivity.this, this);
        from  = getIntent().getStringExtra("from");

        // From MineFragment both arrays arrive as JSON strings in extras and no dialog is created,
        // so loadingDialog stays null on this path.
        if (from !=null && from.equals("MineFragment")) {
            try {
                questions = new JSONArray(getIntent().getStringExtra("jaQuestions"));
                answers = new JSONArray(getIntent().getStringExtra("jaAnswers"));
                showQuestions();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            requester.loadQuestions(getIntent().getExtras().getString("url"));
            // Created only on the network path; requestEndedWithError checks it for null because
            // of this.
            loadingDialog = ProgressDialog.show(this, null, "加载中，请稍候......");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Before questions are loaded, questionId keeps its previous value, which is null on first
        // creation.
        try {
            if (questions != null) {
                questionId = questions.getJSONObject(viewPager.getCurrentItem()).getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!DailyLearnApp.cachePrefs.contains(questionId)) {
            // The item has no id and is matched by title later; 2 is SHOW_AS_ACTION_ALWAYS. It is
            // always added, but is visible only for questions not yet reported.
            MenuItemCompat.setShowAsAction(menu.add("这题不对？").setVisible(true), 2);
        } else {
            MenuItemCompat.setShowAsAction(menu.add("这题不对？").setVisible(false), 2);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; the report item is recognised by its title.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getTitle().equals("这题不对？")) {

            try {
                // Dialog text comes from the cached config at alertList.errortitlefeedback.
                // "button" index 1 labels confirm and index 0 labels cancel. Any missing key
                // throws JSONException, which is logged, and no dialog appears.
                JSONObject jsonObject = DailyLearnApp.dailyCache.getJSONObject("alertList")
                        .getJSONObject("errortitlefeedback");

                new AlertDialog.Builder(this)
                    .setMessage(jsonObject.getString("content"))
                    .setTitle(jsonObject.getString("title"))
                    .setPositiveButton(jsonObject.getJSONArray("button").getString(1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (questions != null) {
                                try {
                                    // Re-reads the id at confirm time and checks cachePrefs again,
                                    // so a repeat report only shows a toast.
                                    questionId = questions.getJSONObject(viewPager.getCurrentItem()).getString("id");
                                    if (!DailyLearnApp.cachePrefs.contains(questionId)) {
                                        requester.reportErrorQuestion(
                                        ApiRequests.buildReportErrorParams(questionId));
                                        // The id is marked as reported as soon as the request is
                                        // sent, before any server reply; commit writes
                                        // synchronously.
                                        SharedPreferences.Editor cacheEditor = DailyLearnApp.cachePrefs.edit();
                                        cacheEditor.putBoolean(questionId, true);
                                        cacheEditor.commit();
                                    } else {
                                        Toast.makeText(MeasureAnalysisActivity.this, "该题已经被报告过", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Rebuilds the menu so the report item hides for the question just
                                // reported.
                                if (android.os.Build.VERSION.SDK_INT >= 11) {
                                    invalidateOptionsMenu();
                                } else {
                                    supportInvalidateOptionsMenu();
                                }
                            } else {
                                // Reached when questions were never loaded, such as after a failed
                                // request.
                                Toast.makeText(MeasureAnalysisActivity.this, "网络好像不给力，请先检查网络", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(jsonObject.getJSONArray("button").getString(0), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics agents and ends page tracking; it is paired with onResume.
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MeasureAnalysisActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("MeasureAnalysisActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONObject json, String requestTag) {
        if (json != null) {
            try {
                if(requestTag.equals("questions")) {
                    loadingDialog.dismiss();
                    questions = json.getJSONArray("questions");
                    answers = json.getJSONArray("answers");

                    showQuestions();
                } else if (requestTag.equals("errorQuestionReport")) {
                    if (json.getString("result").equals("success")) {
                        feedbackHandler.sendEmptyMessage(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created during construction on the main thread, so it posts to the main looper; only message
     * 0 is handled, with a success toast.
     */
    Handler feedbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(MeasureAnalysisActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void requestCompleted(JSONArray json, String requestTag) {

    }
    @Override
    public void requestEndedWithError(VolleyError error) {
        // The dialog is null when the data came from extras rather than a request.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
