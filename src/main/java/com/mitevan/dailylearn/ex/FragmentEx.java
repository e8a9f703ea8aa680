package com.mitevan.dailylearn.ex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.interfaces.InitMethod;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.lib_basic.volley.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base fragment, the twin of ActivityEx: its root is a DecorViewEx holding getContentViewId(),
 * then mRequest is made and the InitMethod steps run. All request callbacks are empty by default.
 */
public abstract class FragmentEx extends Fragment implements InitMethod, RequestCallback {

    public DailyRequest mRequest;

    public View mDecorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDecorView = new DecorViewEx(getActivity());
        ((DecorViewEx) mDecorView).setContentView(getContentViewId());
        mRequest = new DailyRequest(getActivity(), this);
        findViews();
        initData();
        setViewsValue();
        return mDecorView;
    }

    public View findViewById(int id) {
        return mDecorView.findViewById(id);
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
}
