/*
 * Shows the notes for one knowledge-point category. onCreate reads the night-mode setting and the
 * intent extras "title", "guileiID" and "nid", shows a progress bar, and asks DailyLearnApi for
 * the notes, with this activity as the listener. When the JSONArray answer arrives, each element
 * becomes its own inflated ListView backed by PointSectionAdapter, sized through ListUtil with
 * that element's summed image heights, and appended to the container. selMode is read once in
 * onCreate and later picks both the action bar background and the row layout. Every exit through
 * finish() reports result code 13 to the caller.
 */
package com.mitevan.dailylearn.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.PointSectionAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.ListUtil;
import com.mitevan.dailylearn.model.NightMode;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDetailActivity extends ActionBarActivity implements ResponseListener {

    /**
     * 0 means day mode and anything else night mode; it is read in onCreate and used again by
     * requestCompleted when choosing the row layout.
     */
    int selMode;
    LinearLayout container;
    ProgressBar progressBar;
    String title;
    /**
     * Also used as a key in userPrefs, where onCreate marks the category.
     */
    String guileiId;
    ActionBar actionBar;

    /**
     * 计算图片总高度
     *
     * @param question 题目
     * @return 图片总高度
     */
    private static int sumImageHeights(JSONObject question) {
        // Adds up the part after "x" in each image's "size" string. For example, sizes "300x120"
        // and "300x80" give 120 + 80 = 200. A missing "images" key is caught and returns the sum
        // so far, which is 0. Each size must have an "x" followed by an integer, because the array
        // index and parseInt errors are not caught here.
        int height = 0;

        try {
            JSONArray imgArray = question.getJSONArray("images");
            String[] sizeAry;

            if (imgArray.length() != 0) {
                for (int j = 0; j < imgArray.length(); j++) {
                    JSONObject imageObj = imgArray.getJSONObject(j);
                    sizeAry = imageObj.getString("size").split("x");
                    height = height + Integer.parseInt(sizeAry[1]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return height;
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so that it reaches the caller. The Up button
        // also leaves through this method.
        setResult(13);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
        if (selMode == 0)
            setContentView(R.layout.activity_point_detail);
        else
            setContentView(R.layout.activity_point_detail);

        actionBar = getSupportActionBar();
        if (selMode == 0)
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        else
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        NightMode.setTitleColor(this);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The intent must carry extras, because getExtras() is dereferenced directly.
        title = getIntent().getExtras().getString("title");
        if (title == null)
            title = "知识点学习";

        actionBar.setTitle(title);
        container = (LinearLayout) findViewById(R.id.pointdetail_container);

        progressBar = (ProgressBar) findViewById(R.id.overlayout);
        progressBar.setVisibility(View.VISIBLE);

        // The extra key is "guileiID", with a capital ID, unlike the field name.
        guileiId = getIntent().getExtras().getString("guileiID");

        // The answer arrives in requestCompleted(JSONArray, ...) with tag "notesById", which hides
        // the progress bar shown above; requestEndedWithError hides it too.
        new DailyLearnApi(this, this).loadNotesById(guileiId,
                getIntent().getExtras().getString("nid"));

        // Only categories that already have a key in userPrefs are flipped to true; new keys are
        // never added here. commit() writes synchronously.
        if (DailyLearnApp.userPrefs.contains(guileiId)) {
            SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
            editor.putBoolean(guileiId, true);
            editor.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled by finish() so that result 13 is still set. The call then falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each agent's onPause is paired with the matching onResume below, so session tracking
        // stays balanced.
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("PointDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("PointDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void requestCompleted(JSONObject object, String tag) {
    }

    @Override
    public void requestCompleted(JSONArray object, String tag) {
        try {
            // An empty array or any other tag adds nothing and leaves the progress bar showing.
            if (object.length() != 0 && tag.equals("notesById")) {
                // This local variable shadows the field but looks up the same view.
                LinearLayout container = (LinearLayout) findViewById(R.id.pointdetail_container);
                PointSectionAdapter pointSectionAdapter;
                JSONObject object1;
                View root;
                ListView lvQuestion;
                for (int i = 0; i < object.length(); i++) {
                    // A separate layout is inflated per element, so every note gets its own
                    // ListView.
                    if (selMode == 0)
                        root = LayoutInflater.from(PointDetailActivity.this).inflate(R.layout.item_directional_viewpager, null);
                    else
                        root = LayoutInflater.from(PointDetailActivity.this).inflate(R.layout.night_item_directional_viewpager, null);

                    lvQuestion = (ListView) root.findViewById(R.id.lvQuestion);
                    object1 = object.getJSONObject(i);
                    // Each array element is one section object, passed whole to the adapter.
                    pointSectionAdapter = new PointSectionAdapter(this, object1);
                    lvQuestion.setAdapter(pointSectionAdapter);
                    // ListUtil receives this note's summed image heights along with the list, so
                    // the sizing takes the images into account.
                    ListUtil.setListViewHeight(lvQuestion, sumImageHeights(object1));

                    container.addView(root);
                }
                // The bar is hidden only after all sections have been added.
                progressBar.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // A JSON error partway through keeps the sections added so far, and the progress bar
            // stays visible.
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // On a network error the container stays empty and only the spinner is removed.
        progressBar.setVisibility(View.GONE);
    }

}
