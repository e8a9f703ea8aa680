/*
 * Makes a ListView measure to the combined height of all its items by replacing the height spec in
 * onMeasure. This lets it sit inside a scrolling parent with every row laid out.
 */
package com.mitevan.lib_basic.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MultiListView extends ListView {

    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiListView(Context context) {

        super(context);
    }

    public MultiListView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* 设置不滚动 */
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 fits MeasureSpec's size bits, and AT_MOST makes ListView sum its item
        // heights. The width spec is left as given.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
