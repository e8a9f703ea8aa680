/*
 * Base activity that inflates the layout from getContentViewId in onCreate, then builds the shared
 * DailyRequest with itself as both context and callback before running findViews, initData and
 * setViewsValue in that order. The request callbacks are empty, so subclasses override only the
 * ones they need, and each resume and pause is reported to MobclickAgent.
 */
package com.mitevan.dailylearn.ex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.interfaces.InitMethod;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ActivityEx extends AppCompatActivity implements InitMethod, RequestCallback {

    protected final String TAG = this.getClass().getSimpleName();

    public DailyRequest mRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getContentViewId());
        init();
    }

    /**
     * mRequest is created before initData, so subclasses can already issue requests from it there.
     */
    private void init() {
        mRequest = new DailyRequest(this, this);
        findViews();
        initData();
        setViewsValue();
    }

    @Override
    public void requestCompleted(JSONObject response, String requestType) {

    }

    @Override
    public void requestCompleted(JSONArray response, String requestType) {

    }

    @Override
    public void requestEndedWithError(VolleyError error, String requestType) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause(this) in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
