/*
 * Colors the platform ActionBar title black or white according to the stored selMode preference.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;

/**
 * 夜间模式
 */
public class NightMode {

    /**
     * 设置 ActionBar 标题颜色
     * @param activity 当前 Activity
     */
    public static void setTitleColor(Activity activity) {
        //修改ActionBar标题字体颜色
        TextView actionBarTitle = (TextView) activity.findViewById(Resources
                .getSystem().getIdentifier("action_bar_title", "id", "android"));

        // When the platform title id is not found or the view is not in this activity's layout,
        // findViewById returns null and nothing changes.
        if (actionBarTitle != null) {
            // selMode 0 selects black text; any other value selects white.
            if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
                actionBarTitle.setTextColor(Color.BLACK);
            } else {
                actionBarTitle.setTextColor(Color.WHITE);
            }
        }
    }

}
