/*
 * Shows a full-screen sequence of feature tip overlays, whose flags are kept through
 * CommonModel.getVersionTip and setVersionTip. The intent's type extra picks the first overlay.
 * Each OK button clears its own flag and then either reveals the next overlay whose flag is still
 * set or closes the activity. The chain runs mark, nav_change, openclass, record; the search
 * overlay stands alone and closes at once.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.lib_basic.Utils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class VersionTipActivity extends BaseActivity implements TraceFieldInterface {

    private View markView, markOkView, changeView, changeOkView, openView, openOkView,
            recordView, recordOkView, searchView, searchOkView;

    /**
     * Read from the intent extra "type" in initData.
     */
    private String type;

    @Override
    public int getContentViewId() {
        return R.layout.activity_version_tip;
    }

    @Override
    public void initData() {

        setToolBar(this,false);
        // Both bar backgrounds are set to a fully transparent ARGB colour, so no bar colour is
        // drawn over the tips.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Intent intent =  getIntent();
        type = intent.getStringExtra("type");

        // markView and the other overlay fields are assigned only in findViews, so this needs
        // findViews to have run first. "interview" opens the change overlay and "record" opens the
        // search overlay; any other value, including a missing extra, leaves every overlay hidden.
        if ("mark".equals(type)) {
            markView.setVisibility(View.VISIBLE);
        } else if ("interview".equals(type)) {
            changeView.setVisibility(View.VISIBLE);
        } else if ("record".equals(type)) {
            searchView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void findViews() {

        markView = findViewById(R.id.markView);
        markOkView = findViewById(R.id.markOkView);
        changeView = findViewById(R.id.changeView);
        changeOkView = findViewById(R.id.changeOkView);
        openView = findViewById(R.id.openClassView);
        openOkView = findViewById(R.id.openOkView);
        recordView = findViewById(R.id.recordView);
        recordOkView = findViewById(R.id.recordOkView);
        searchView = findViewById(R.id.searchView);
        searchOkView = findViewById(R.id.searchOkView);

    }

    @Override
    public void setViewsValue() {

        // While the mark tip flag is set, its layout params get a left margin from
        // CommonModel.MARK_LOCATION[0] and a 50dp top margin, converted to pixels by Utils.dip2px.
        if (CommonModel.getVersionTip("version_tip_mark")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markView
                    .getLayoutParams();
            layoutParams.setMargins(CommonModel.MARK_LOCATION[0],
                    Utils.dip2px(VersionTipActivity.this,50.0F), 0, 0);
        }

        markOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                markView.setVisibility(View.INVISIBLE);
                // The flag is cleared before the next one is checked, so a tip dismissed once is
                // skipped on later launches.
                CommonModel.setVersionTip("version_tip_mark", false);

                // The next overlay appears only if its own flag is still true; otherwise the
                // activity finishes here. For example, a cleared nav_change flag ends the chain
                // right after the mark tip.
                if (CommonModel.getVersionTip("version_tip_nav_change")) {
                    changeView.setVisibility(View.VISIBLE);
                } else
                    finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        changeOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                CommonModel.setVersionTip("version_tip_nav_change", false);
                changeView.setVisibility(View.INVISIBLE);

                if (CommonModel.getVersionTip("version_tip_openclass")) {
                    openView.setVisibility(View.VISIBLE);
                } else
                    finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        openOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                CommonModel.setVersionTip("version_tip_openclass", false);
                openView.setVisibility(View.INVISIBLE);

                if (CommonModel.getVersionTip("version_tip_record")) {
                    recordView.setVisibility(View.VISIBLE);
                } else
                    finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        recordOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Record is the last step in the chain, so this button always finishes.
                CommonModel.setVersionTip("version_tip_record", false);
                recordView.setVisibility(View.INVISIBLE);

                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        searchOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The search overlay leads to no other tip.
                CommonModel.setVersionTip("version_tip_search", false);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For the back key it returns false without calling super, so the base class's onKeyDown
        // handling of back is skipped; all other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // NetworkBench lifecycle reporting by class name, done before each base call, as in the
        // other activities.
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
        super.onStop();
    }
}
