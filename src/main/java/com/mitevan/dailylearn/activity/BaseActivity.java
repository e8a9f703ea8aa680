/*
 * Provides the shared base for screens built on ActivityEx. It installs the toolbar as the action
 * bar with an optional up arrow, finishes the screen when that arrow is tapped, and closes the
 * progress dialog when the screen is destroyed or a request fails. Its onClick reports each click
 * to the NBS trace engine, so a subclass override keeps that reporting only by calling super.
 */
package com.mitevan.dailylearn.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.ex.ActivityEx;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class BaseActivity extends ActivityEx implements View.OnClickListener {

    /**
     * 设置Toolbar
     */
    public void setToolBar(AppCompatActivity A, boolean isBackVisible) {

        // 设置返回按钮
        Toolbar toolbar = (Toolbar) A.findViewById(R.id.toolbar);
        A.setSupportActionBar(toolbar);
        assert A.getSupportActionBar() != null;
        // isBackVisible only shows or hides the up arrow; the tap itself is handled in
        // onOptionsItemSelected.
        A.getSupportActionBar().setDisplayHomeAsUpEnabled(isBackVisible);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ProgressDialogManager.closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * ActionBar 中 Home 键作为 back 的处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void requestEndedWithError(VolleyError error, String url) {
        ProgressDialogManager.closeProgressDialog();
        super.requestEndedWithError(error, url);
    }
}
