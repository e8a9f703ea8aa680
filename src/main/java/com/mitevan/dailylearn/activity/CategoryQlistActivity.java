/*
 * Shows a paged list of questions for the category named by the "name" extra. onCreate requests
 * page 1, and each load-more from the list increments page and requests the next one. Replies
 * tagged "categoryQlist" do two things: they grow qlistData, the raw JSON used when an item is
 * clicked, and they append parsed QlistItems to qlistItems, the list shared with the adapter. UI
 * updates go through handler message 0x0a. The error path sends the same message after stepping
 * page back.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.QlistAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.customUI.XListView;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.model.QlistItem;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryQlistActivity extends android.support.v7.app.ActionBarActivity implements AdapterView.OnItemClickListener,
        ResponseListener, XListView.OnLoadListener {
    String categoryName;
    /**
     * This same instance is handed to QlistAdapter. New pages are appended to it in place and then
     * shown with notifyDataSetChanged, so it must not be replaced.
     */
    ArrayList<QlistItem> qlistItems = new ArrayList<>();
    /**
     * Holds the raw JSON of every page loaded, in order. It stays in step with qlistItems so that
     * a clicked row and its detail refer to the same entry.
     */
    JSONArray qlistData;
    QlistAdapter qlistAdapter;
    /**
     * The 1-based number of the last page requested.
     */
    int page;
    private DailyLearnApi requestHelper = null;
    LinearLayout rootLayout;
    XListView listView;
    ProgressBar progressBar;

    /**
     * Message 0x0a refreshes the adapter, ends the list's load-more state and hides the progress
     * bar. Success and error both send it, so the indicators never stay stuck.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0x0a:
                    if (qlistAdapter != null) {
                        qlistAdapter.notifyDataSetChanged();
                    }
                    listView.stopLoadMore();
                    progressBar.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    };

    /**
     * parse qlist
     *
     * @param array json array
     */
    private void parseQlist(JSONArray array) {

        try {

            // Each element needs "name", "date" and a non-empty "sections" array whose first entry
            // has "content". Only that first section's content is kept. The first malformed
            // element ends the loop, and the items parsed before it stay.
            for (int i = 0; i < array.length(); ++i) {
                QlistItem qlistItem = new QlistItem();
                qlistItem.setName(array.getJSONObject(i).getString("name"));
                qlistItem.setContent(array.getJSONObject(i).getJSONArray("sections")
                        .getJSONObject(0).getString("content"));
                qlistItem.setDate(array.getJSONObject(i).getString("date"));
                qlistItems.add(qlistItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * load qlist
     *
     * @param array json array
     */
    private void loadQlist(JSONArray array) {
        // Used for later pages so that only the newly arrived page is parsed and earlier items are
        // not added twice.
        parseQlist(array);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The page counter moves forward before the request is sent. requestEndedWithError moves
        // it back, so a failed page is requested again.
        page++;
        requestHelper.loadCategoryQuestions(categoryName, page, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_qlist);

        // The "name" extra is both the action-bar title and the category sent to the server.
        getSupportActionBar().setTitle(getIntent().getExtras().getString("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        listView = (XListView) findViewById(R.id.mListView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        page = 1;
        categoryName = getIntent().getExtras().getString("name");
        qlistData = new JSONArray();

        SharedPreferences storePrefs = DailyLearnApp.storePrefs;
        int selMode = storePrefs.getInt("selMode", 0);

        rootLayout = (LinearLayout) findViewById(R.id.llCategoryQlist);

        // selMode 0 selects the day colours and any other value selects night colours. Only the
        // night branch sets the list's own background.
        if (selMode == 0) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.category_bg_color));
            progressBar.setBackgroundColor(getResources().getColor(R.color.category_bg_color));

        } else {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.night_category_bg_color));
            progressBar.setBackgroundColor(getResources().getColor(R.color.night_category_bg_color));
            listView.setBackgroundColor(getResources().getColor(R.color.night_category_bg_color));
        }

        //个性化标题栏
        NightMode.setTitleColor(this);

        // Stays visible until the first reply or error sends message 0x0a.
        progressBar.setVisibility(View.VISIBLE);

        requestHelper = new DailyLearnApi(this, this);
        requestHelper.loadCategoryQuestions(categoryName, page, "");

        qlistAdapter = new QlistAdapter(CategoryQlistActivity.this, qlistItems);
        listView.setAdapter(qlistAdapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int index, long id) {
        try {
            Intent intent = new Intent(this, DetailActivity.class);
            // The click position is shifted down by one before indexing qlistData, so position 1
            // opens the first entry. The raw JSON text of that entry is passed on to
            // DetailActivity.
            intent.putExtra("dictionary", qlistData.getJSONObject(index - 1).toString());
            intent.putExtra("from", "知识点");
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        MobclickAgent.onPageEnd("CategoryQlistActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list on return, in case items were appended while the activity was paused.
        if (qlistAdapter != null) {
            qlistAdapter.notifyDataSetChanged();
        }
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("CategoryQlistActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 1 * 60 * 1000 = 60000 ms: an analytics session resumes if the app returns within one
        // minute.
        FlurryAgent.setContinueSessionMillis(1 * 60 * 1000);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_apikey));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void requestCompleted(JSONArray dictionary, String requestTag) {

        if (dictionary.toString() != null) {
            try {
                if (requestTag.equals("categoryQlist")) {

                    // The first page simply becomes qlistData. Later pages are joined as text by
                    // dropping the old closing bracket and the new opening bracket. For example,
                    // "[a,b]" plus "[c]" gives "[a,b" + "," + "c]" = "[a,b,c]", which is then
                    // parsed back into a JSONArray.
                    if (qlistData.length() == 0) {
                        qlistData = dictionary;
                        parseQlist(qlistData);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        String oldData = qlistData.toString();
                        sb.append(oldData.substring(0, oldData.length() - 1)).
                                append(",").
                                append(dictionary.toString().substring(1));
                        qlistData = new JSONArray(sb.toString());
                        loadQlist(dictionary);
                    }
                    // Sent for every "categoryQlist" reply, even an empty page, so load-more
                    // always ends.
                    handler.sendEmptyMessage(0x0a);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void requestCompleted(JSONObject dictionary, String requestTag) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // The failed page is asked for again by the next load-more.
        if (page > 1) page--;
        // Also ends the load-more state and hides the progress bar, so the user can pull again.
        handler.sendEmptyMessage(0x0a);
    }
}
