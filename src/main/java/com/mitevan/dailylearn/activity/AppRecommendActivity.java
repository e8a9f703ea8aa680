/*
 * Lists recommended apps passed in by the caller and opens a chosen app's link after a
 * confirmation dialog. onCreate picks the day or night layout from "selMode". It then parses the
 * "data" intent extra as a JSON array and hands it to AppListAdapter, which supplies both the rows
 * and each row's URL. A row click shows a dialog whose confirm button logs the app name through
 * DailyLearnApp.logFlurryEvent and starts an ACTION_VIEW intent for that URL. Lifecycle methods
 * report the page to the analytics agents.
 */
package com.mitevan.dailylearn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.AppListAdapter;
import com.mitevan.dailylearn.model.NightMode;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

public class AppRecommendActivity extends ActionBarActivity {
    /**
     * Parsed copy of the "data" extra. The click handler reads "appname" from it at the same
     * position the adapter uses, so both must keep the same order.
     */
    private JSONArray recommendData;
    private AppListAdapter adapter;
    ListView lv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            setContentView(R.layout.activity_app_recommend);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.night_activity_app_recommend);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);
        getSupportActionBar().setTitle(getResources().getText(R.string.app_recommend).toString());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv = (ListView) findViewById(R.id.appList);

        Intent intent = getIntent();
        try {
            // The extra must be a JSON array string. If parsing fails, no adapter is set, the list
            // stays empty and no row can be clicked.
            recommendData =  new JSONArray(intent.getExtras().getString("data"));
            adapter = new AppListAdapter(this, recommendData);
            lv.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // position is declared final so the dialog's button listener, which runs later, can still
        // read it.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppRecommendActivity.this);
                builder.setTitle(R.string.recommendation_dialogbox_title);
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        try {
                            // The URI is set before the name lookup, so a missing "appname" only
                            // skips the log event; startActivity below still runs with the URL.
                            intent.setData(Uri.parse(adapter.getUrl(position)));

                            DailyLearnApp.logFlurryEvent("Setting", "Recommend", recommendData.getJSONObject(position).getString("appname"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                })
                        .setNegativeButton("不，谢谢.", new android.content.DialogInterface.OnClickListener() {
                            // The cancel listener is empty because clicking an AlertDialog button
                            // dismisses the dialog by itself.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity, and the item is still passed to the superclass.
        switch (id){
            case android.R.id.home :
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("AppRecommendActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("AppRecommendActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setContinueSessionMillis(60 * 1000);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_apikey));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
