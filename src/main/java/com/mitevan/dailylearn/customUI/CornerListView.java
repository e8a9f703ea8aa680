package com.mitevan.dailylearn.customUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The settings list (a ListView drawn as a rounded card by its background).
 */
public class CornerListView extends ListView {

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
