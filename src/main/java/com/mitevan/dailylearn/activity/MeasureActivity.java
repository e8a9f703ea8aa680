/*
 * Runs a quiz whose question list comes either as a JSON string in the launching intent's "data"
 * extra or from a request to the "url" extra. In both cases a MeasureViewPagerAdapter is built
 * with the intent's routing values and shown one question per page. A loading dialog opened in
 * onCreate is dismissed once the pager is ready or the request fails. While the user swipes, the
 * page listener adds the time spent on each page to that question's record in the adapter's
 * WebViewHandler. Reaching the page just past the last question turns it into the submit view, and
 * the home button jumps straight to that page.
 */
package com.mitevan.dailylearn.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.MeasureViewPagerAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.model.WebViewHandler;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureActivity extends ActionBarActivity implements ResponseListener {
    ViewPager viewPager;
    MeasureViewPagerAdapter adapter;

    JSONArray questions;
    WebViewHandler webViewHandler;
    private ProgressDialog loadingDialog;

    /**
     * Copied into the adapter's measured flag; comes from the "isBefore" extra, false when absent.
     */
    boolean isBefore = false;
    /**
     * Origin tag of the launch, normalised to an empty string in onCreate so onBackPressed can
     * call equals on it without a null check.
     */
    String from;
    String action;
    String nid;
    String duration;
    String date; //current measure's date

    /**
     * Timestamp at which the current page was entered; reset whenever the pager is first shown and
     * on every page change, so each interval is charged to exactly one page.
     */
    long startTime = System.currentTimeMillis();

    @Override
    public void onBackPressed(){
        // The back press is handled first; the event is logged only for quizzes started from the
        // tip screen, which passes from = "measuretip".
        super.onBackPressed();
        if (from.equals("measuretip")) {
            DailyLearnApp.logFlurryEvent("SetPlan", "GiveUpPoint", "Test");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measure);

        getSupportActionBar().setTitle("测评");
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);

        // getExtras() is dereferenced directly, so the launching intent must carry at least one
        // extra.
        isBefore = getIntent().getExtras().getBoolean("isBefore", false);
        from = getIntent().getExtras().getString("from");
        from = from == null ? "" : from;
        date = getIntent().getExtras().getString("date");
        date = date == null ? "" : date;
        action = getIntent().getExtras().getString("action");
        nid = getIntent().getExtras().getString("nid");
        duration = getIntent().getExtras().getString("duration");
        viewPager = (ViewPager)findViewById(R.id.measure_viewpager);

        // Shown before either branch; it is closed when the inline data has been applied, in
        // requestCompleted, or in requestEndedWithError.
        loadingDialog = ProgressDialog.show(this, null, "加载中，请稍候......");
        // Inline question data skips the network; otherwise the list is fetched and set up later
        // in requestCompleted.
        if (getIntent().getExtras().getString("data") != null) {
            try {
                JSONObject jsonObject = new JSONObject(
                        getIntent().getExtras().getString("data"));
                questions = jsonObject.getJSONArray("questions");
                adapter = new MeasureViewPagerAdapter(MeasureActivity.this, questions);
                adapter.from = from;
                adapter.date = date;
                adapter.action = action;
                adapter.nid = nid ;
                adapter.extraId = duration;
                // measured mirrors isBefore: true only when the launcher passed isBefore = true.
                if (isBefore) {
                    adapter.measured = true;
                } else {
                    adapter.measured = false;
                }
                // Pages are initialised before the pager and adapter are linked, and the JS
                // handler is read only afterwards, because the page listener relies on it.
                adapter.initPages();
                adapter.setPager(viewPager);
                viewPager.setAdapter(adapter);
                // Keeps one page on each side of the visible page built.
                viewPager.setOffscreenPageLimit(1);
                webViewHandler = adapter.getJsHandler();
                // The title shows progress as "current/total", starting at page 1.
                getSupportActionBar().setTitle("1/" + String.valueOf(questions.length()));
                // Reset here so the time spent loading is not charged to the first question.
                startTime = System.currentTimeMillis();
                loadingDialog.dismiss();
                viewPager.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The response comes back through requestCompleted with the tag "questions".
            DailyLearnApi requster = new DailyLearnApi(MeasureActivity.this, this);
            requster.loadQuestions(getIntent().getExtras().getString("url"));
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Index of the page being left; it starts at 0 to match the first page shown.
            int currentPosition = 0;

            @Override
            public void onPageSelected(int position) {
                // The submit page sits at index questions.length() and gets its own title below,
                // so the counter is skipped for it.
                if (position < questions.length()) {
                    getSupportActionBar().setTitle(String.valueOf(position + 1)
                            + "/" + questions.length());
                }

                // add the time spent on the page being left to its question's total
                long time = System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();

                // Records are keyed by page index as a string, and element 2 holds the accumulated
                // milliseconds as a decimal string. For example, "1200" plus 800 ms on the page
                // gives "2000". Pages without a record are skipped.
                String questionStr[] = webViewHandler.getQuestions().get(String.valueOf(currentPosition));
                if (questionStr != null) {
                    questionStr[2] = String.valueOf(time + Long.parseLong(questionStr[2]));
                    webViewHandler.getQuestions().remove(String.valueOf(currentPosition));
                    webViewHandler.getQuestions().put(String.valueOf(currentPosition),questionStr);
                }

                currentPosition = position;

                // One past the last question index is the submit page; for 5 questions that is
                // position 5.
                if (position == questions.length()) {
                    getSupportActionBar().setTitle("提交测验");
                    adapter.setupSubmitView(from);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Jumps to the adapter's last page and hides the up arrow, since there is nothing
            // further to skip to.
            viewPager.setCurrentItem(adapter.getLastPageIndex());
            getSupportActionBar().setTitle("提交测验");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the three analytics agents and ends this page's tracking; it is paired with
        // onResume.
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MeasureActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the analytics agents and starts page tracking under this activity's name.
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("MeasureActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void requestCompleted(JSONObject json, String requestTag) {
        try {
            if (json != null) {
                if(requestTag.equals("questions")) {
                    questions = json.getJSONArray("questions");
                    adapter = new MeasureViewPagerAdapter(MeasureActivity.this, questions);
                    adapter.from = from;
                    adapter.nid = nid;
                    adapter.date = date;
                    adapter.action = action;
                    adapter.extraId = duration;
                    if (isBefore) {
                        adapter.measured = true;
                    } else {
                        adapter.measured = false;
                    }
                    adapter.initPages();
                    adapter.setPager(viewPager);
                    viewPager.setAdapter(adapter);
                    viewPager.setOffscreenPageLimit(1);
                    webViewHandler = adapter.getJsHandler();
                    getSupportActionBar().setTitle("1/" + String.valueOf(questions.length()));
                    startTime = System.currentTimeMillis();
                    loadingDialog.dismiss();
                    viewPager.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void requestCompleted(JSONArray json, String requestTag) {

    }
    @Override
    public void requestEndedWithError(VolleyError error) {
        loadingDialog.dismiss();
    }
}
