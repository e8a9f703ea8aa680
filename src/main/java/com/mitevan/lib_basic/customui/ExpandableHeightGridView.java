/*
 * Makes a GridView measure to the full height of all its rows instead of a bounded viewport. It
 * does this by swapping the height spec in onMeasure, so the grid can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.mitevan.lib_basic.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context) {

        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* 设置不滚动 */
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. MAX_VALUE >> 2 is the largest size that fits
        // MeasureSpec's 30 size bits, and AT_MOST lets the grid take the total height of its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
