package com.mitevan.dailylearn.customUI;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drawer generation's pull-to-refresh list: the same list as view.XListView, with the listener
 * under its older name.
 */
public class XListView extends com.mitevan.dailylearn.view.XListView {

    public interface OnLoadListener extends IXListViewListener {
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
