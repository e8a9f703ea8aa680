/*
 * RelativeLayout that inflates a layout resource and adds it as a full-size child, keeping the
 * inflated root in mContentView.
 */
package com.mitevan.dailylearn.ex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class DecorViewEx extends RelativeLayout {

    public View mContentView;

    public DecorViewEx(Context context) {
        super(context);
    }

    public void setContentView(int layoutResID) {
        // Inflated with no parent, so its size comes only from the match-parent params passed to
        // addView.
        mContentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
        this.addView(mContentView, lp);
    }
}
