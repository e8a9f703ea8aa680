/*
 * Fragment base that keeps the attaching Activity in mActivity and wraps click handling in trace
 * enter and exit hooks. When a request fails, it closes any open progress dialog before passing
 * the error on to FragmentEx.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.view.View;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.ex.FragmentEx;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class BaseFragment extends FragmentEx implements View.OnClickListener {

    public Activity mActivity;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String requestType) {
        ProgressDialogManager.closeProgressDialog();
        super.requestEndedWithError(error, requestType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only here, so mActivity stays null until the fragment is attached; subclasses use it
        // as their Activity, for example for analytics events.
        mActivity = activity;
    }
}
