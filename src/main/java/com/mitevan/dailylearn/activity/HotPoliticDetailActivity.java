/*
 * Shows one current-affairs hot topic with original text, commentary, collect and share controls,
 * and reports reading time as an analytics event. setViewsValue builds the HotPoliticModel from
 * the intent extras: the serialized topic, where the screen was opened from, and the topic id.
 * When opened from "record" it fetches the topic by id behind a progress dialog; otherwise it
 * displays the passed object. For logged-in users each onResume saves the topic to the database
 * and may mark it done. Each onResume also starts a timer that onPause reads to send a ReadHotSpot
 * event, so onResume relies on setViewsValue having created the model.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.business.HotPoliticModel;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticM;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;

@NBSInstrumented
public class HotPoliticDetailActivity extends BaseActivity implements TraceFieldInterface {

    /** Extras */
    final public static String EXTRA_HOTPOLITIC = "HotPolitic";
    final public static String EXTRA_FROM = "from";
    /**
     * Read with a default of -1 when the launching intent does not carry it.
     */
    final public static String EXTRA_HOTPOLITIC_ID = "hotpolitic_id";

    /** UI */
    public TextView mTvTitle;

    public ImageView mIvOriginal;
    public WebView mOriginal;

    public ImageView mIvComment;
    public LinearLayout mComment;

    public LinearLayout mLlBtnOriginal;
    public LinearLayout mLlBtnComment;

    public ImageView mIvCollect;
    public LinearLayout mLlShare;

    /** Data */
    private HotPoliticModel mHotPoliticModel;

    /** Umeng */
    public long mUMTimestamp;
    /**
     * Sent as the End and Favorite parameters of the ReadHotSpot event; both start as "0".
     */
    public String mUMParamEnd = "0";
    public String mUMParamFavorite = "0";

    @Override
    public int getContentViewId() {
        return R.layout.activity_hot_politic_detail;
    }

    @Override
    public void initData() {

    }

    @Override
    public void findViews() {
        /** Actionbar */
        setToolBar(this, true);

        mTvTitle = (TextView) findViewById(R.id.hotpolitic_title);

        /** 原文 */
        mIvOriginal = (ImageView) findViewById(R.id.hotpolitic_original_iv);
        mOriginal = (WebView) findViewById(R.id.hotpolitic_webview);

        /** 点评 */
        mIvComment = (ImageView) findViewById(R.id.hotpolitic_comment_iv);
        mComment = (LinearLayout) findViewById(R.id.hotpolitic_comment_container);

        mLlBtnOriginal = (LinearLayout) findViewById(R.id.hotpolitic_original);
        mLlBtnComment = (LinearLayout) findViewById(R.id.hotpolitic_comment);

        mIvCollect = (ImageView) findViewById(R.id.hotpolitic_collect_iv);
        mLlShare = (LinearLayout) findViewById(R.id.hotpolitic_share);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (LoginModel.isLogin()) {
            mHotPoliticModel.saveHotPoliticToDB(mHotPoliticModel.getDetailHotPolitic());
            // The done request is skipped when the screen came from the record list or the topic
            // is already done, so revisiting a finished topic posts nothing.
            if (!"record".equals(mHotPoliticModel.getFrom()) && !mHotPoliticModel.getDetailHotPolitic().is_done()) {
                mHotPoliticModel.postDone(mHotPoliticModel.getHotPoliticId());
            }
        }

        // Restarted on every resume, so each visible span from resume to pause is timed and
        // reported on its own.
        mUMTimestamp = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any failure while building or sending the event is swallowed so pausing the screen
        // cannot throw.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("HotSpotID",
                    String.valueOf(mHotPoliticModel.getHotPoliticId())); // 热点 ID
            params.put("End", mUMParamEnd); // 是否看了完整文章
            params.put("Favorite", mUMParamFavorite); // 是否收藏

            long durationMS = System.currentTimeMillis() - mUMTimestamp;
            // Integer division truncates: 59999 ms reports 59 seconds, and a span under one second
            // reports 0.
            int durationS = (int) (durationMS / 1000);
            UmengManager.onEventValue(
                    HotPoliticDetailActivity.this,
                    "ReadHotSpot",
                    params,
                    durationS);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setViewsValue() {
        mHotPoliticModel = new HotPoliticModel(this);
        mHotPoliticModel.setDetailHotPolitic((HotPoliticM) getIntent().getSerializableExtra(EXTRA_HOTPOLITIC));
        mHotPoliticModel.setFrom(getIntent().getStringExtra(EXTRA_FROM));
        // The id falls back to -1 when the extra is missing.
        mHotPoliticModel.setHotPoliticId(getIntent().getIntExtra(EXTRA_HOTPOLITIC_ID, -1));

        // From the record list the title follows the category extra, History or Favorite, and the
        // topic is fetched by id instead of shown from the passed object.
        if ("record".equals(mHotPoliticModel.getFrom())) {
            if ("History".equals(getIntent().getStringExtra("category")))
                setTitle("历史");
            else if ("Favorite".equals(getIntent().getStringExtra("category")))
                setTitle("收藏");

            // 按 ID 获取时政
            ProgressDialogManager.showProgressDialog(HotPoliticDetailActivity.this);
            mHotPoliticModel.getPolitics(mHotPoliticModel.getHotPoliticId());
        } else
            mHotPoliticModel.showDetailHotPolitic();

        // Collect and share taps go to the model, which is their click listener.
        mIvCollect.setOnClickListener(mHotPoliticModel);
        mLlShare.setOnClickListener(mHotPoliticModel);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getSimpleName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
        super.onStop();
    }
}
