/*
 * Shows and hides three kinds of loading and error feedback for a screen: a modal progress dialog,
 * an in-layout progress panel, and a network error panel that retries on tap. The panel methods
 * remember the last view they were given, and the hide methods act on that remembered view.
 * Showing either panel first hides the remembered other one.
 */
package com.mitevan.lib_basic.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Mvp 基类 Util
 */
public class BaseViewModel {

    /**
     * Created by the first showLoading with that call's Activity and reused afterwards, even when
     * a later call passes a different Activity.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout mNetworkErrorView; // 网络错误视图
    private RelativeLayout mRlProgressBar; // 视图中的提示框

    /**
     * 加载中(Activity基於屏幕)
     */
    public void showLoading(Activity act) {
        // A null or finishing Activity is skipped, so nothing is shown for a screen on its way
        // out.
        if (act != null && !act.isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(act, null, "加载中，请稍候......");
            } else {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 隐藏加载中
     */
    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 加载中（可取消）
     */
    public void showLoading(final Activity act, boolean isCancel) {
        showLoading(act);
        // Cancel settings stay on the shared dialog, so later plain showLoading calls also show a
        // cancelable dialog.
        if (isCancel && mProgressDialog != null) {
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 显示提示框
     *
     * @param rlProgressBar 提示框布局
     */
    public void showProgressBarLoading(RelativeLayout rlProgressBar) {

        // A null layout leaves everything unchanged; otherwise the error panel is hidden first so
        // the two panels don't show together.
        if (rlProgressBar != null) {
            hideNetworkErrorView();
            mRlProgressBar = rlProgressBar;
            mRlProgressBar.setVisibility(View.VISIBLE);
            mRlProgressBar.setEnabled(false);
        }
    }

    /**
     * 隐藏提示框
     */
    public void hideProgressBarLoading() {

        if (mRlProgressBar != null) {
            mRlProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示网络错误视图
     *
     * @param errorView 网络错误视图
     */
    public void showNetworkError(LinearLayout errorView,
                                 final NetworkErrorViewListener networkErrorViewListener) {

        if (errorView != null) {
            mNetworkErrorView = errorView;
            hideProgressBarLoading();
            mNetworkErrorView.setVisibility(View.VISIBLE);
            // Tapping hides the panel and asks the listener to reload, so the listener must be
            // non-null by then.
            mNetworkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNetworkErrorView();
                    networkErrorViewListener.onRefresh();
                }
            });
        }
    }

    /**
     * 隐藏网络错误视图
     */
    private void hideNetworkErrorView() {

        // Only the most recent view given to showNetworkError is hidden; before the first one this
        // does nothing.
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setVisibility(View.GONE);
        }
    }
}
