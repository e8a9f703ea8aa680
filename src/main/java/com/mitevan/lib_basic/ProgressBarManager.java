/*
 * Shows a progress overlay found inside a given view, and hides the last one shown, holding it in
 * a static field between calls.
 */
package com.mitevan.lib_basic;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 统一的进度条
 */
public class ProgressBarManager {

    private static RelativeLayout mRlProgressBar;

    public static void showProgressBar(View view) {
        // The result is used unchecked, so a view without this id throws here.
        mRlProgressBar = view.findViewById(R.id.progressbar);
        mRlProgressBar.setVisibility(View.VISIBLE);
        mRlProgressBar.setEnabled(false);   // 进度条阻断触屏
    }

    public static void hideProgressBar() {
        if (mRlProgressBar != null) {
            mRlProgressBar.setVisibility(View.GONE);
        }
    }
}
