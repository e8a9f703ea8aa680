/*
 * Gives fragments loading and network-error helpers that delegate to one BaseViewModel per
 * fragment instance.
 */
package com.mitevan.lib_basic.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitevan.lib_basic.R;

/**
 * Fragment 基类：在 setFragmentView 设定的视图中找到进度框（R.id.progressbar）和网络错误视图
 * （R.id.network_error），交给 BaseViewModel 显示或隐藏
 */
public class BaseFragment extends Fragment {

    private BaseViewModel mBaseViewModel = new BaseViewModel();
    private RelativeLayout mRlProgressBar;
    private LinearLayout mNetworkErrorView;

    /**
     * Must run with the inflated root view before any show call. Until then both view fields are
     * null, and that null is what BaseViewModel receives.
     */
    public void setFragmentView(View view) {
        mRlProgressBar = (RelativeLayout) view.findViewById(R.id.progressbar);
        mNetworkErrorView = (LinearLayout) view.findViewById(R.id.network_error);
    }

    public void showProgressBarLoading() {
        mBaseViewModel.showProgressBarLoading(mRlProgressBar);
    }

    public void hideProgressBarLoading() {
        mBaseViewModel.hideProgressBarLoading();
    }

    public void showNetworkError(NetworkErrorViewListener listener) {
        // The listener goes with the view, so BaseViewModel can call onRefresh when retry is
        // tapped.
        mBaseViewModel.showNetworkError(mNetworkErrorView, listener);
    }
}
