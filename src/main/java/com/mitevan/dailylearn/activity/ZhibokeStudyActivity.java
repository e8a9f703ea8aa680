/*
 * Acts as the study menu for one live course. It copies the course data from the launching intent
 * into fields in onCreate and offers two tappable tiles. The exercise tile opens CaptureActivity
 * marked as coming from 'ZhibokeStudy', and the replay tile opens ZhibokeReplayActivity with the
 * replay list. Each tap also logs an analytics event through DailyLearnApp.logFlurryEvent, while
 * Umeng page tracking runs in onResume and onPause.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

public class ZhibokeStudyActivity extends android.support.v7.app.ActionBarActivity {

    private LinearLayout exerciseLayout, replayLayout;
    /**
     * All five values come from intent extras and are null when an extra is missing; they are
     * forwarded unchanged.
     */
    private String replayArray, qrcodeUrl, postUrl, zhibokeId, zhibokeTitle;

    private void initViews() {
        exerciseLayout = (LinearLayout)findViewById(R.id.zbk_study_xiti);
        replayLayout = (LinearLayout)findViewById(R.id.zbk_study_replay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiboke_study);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setTitle("课程学习");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The views must be looked up before the click listeners below are attached to them.
        initViews();

        replayArray = getIntent().getStringExtra("replayArray");
        qrcodeUrl = getIntent().getStringExtra("qrcodeUrl");
        postUrl = getIntent().getStringExtra("postUrl");
        zhibokeId = getIntent().getStringExtra("zhiboke_id");
        zhibokeTitle = getIntent().getStringExtra("zhiboke_title");

        exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyLearnApp.logFlurryEvent("LiveScan", "Entry", "Study");
                Intent intent = new Intent(ZhibokeStudyActivity.this, CaptureActivity.class);
                intent.putExtra("qrcodeUrl", qrcodeUrl);
                intent.putExtra("postUrl", postUrl);
                intent.putExtra("zid", zhibokeId);
                intent.putExtra("from", "ZhibokeStudy");
                // The title is read again from the intent instead of from zhibokeTitle; both come
                // from the same extra.
                intent.putExtra("zhiboke_title", getIntent().getStringExtra("zhiboke_title"));
                startActivity(intent);
            }
        });

        replayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyLearnApp.logFlurryEvent("LiveReplayList", "LiveID", zhibokeId);
                Intent intent = new Intent();
                intent.setClass(ZhibokeStudyActivity.this, ZhibokeReplayActivity.class);
                // ZhibokeReplayActivity reads the replay JSON under the key 'array', not
                // 'replayArray'. When this value is null, it builds no list.
                intent.putExtra("array", replayArray);
                intent.putExtra("qrcodeUrl", qrcodeUrl);
                intent.putExtra("postUrl", postUrl);
                intent.putExtra("zhiboke_title", zhibokeTitle);
                startActivity(intent);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to whichever activity launched it.
        if (item.getItemId()==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZhibokeStudyActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZhibokeStudyActivity");
        MobclickAgent.onResume(this);
    }

}
