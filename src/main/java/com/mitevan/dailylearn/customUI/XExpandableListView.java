package com.mitevan.dailylearn.customUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView with the pull switch of XListView; its callers keep pull off.
 */
public class XExpandableListView extends ExpandableListView {

    private boolean pullRefreshEnable = true;

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }
}
