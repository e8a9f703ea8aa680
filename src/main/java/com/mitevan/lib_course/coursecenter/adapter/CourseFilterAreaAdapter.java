/*
 * Adapts a map of price range labels, keyed by position, for the filter grid. It also provides
 * bindItem, which the category adapter uses too.
 */
package com.mitevan.lib_course.coursecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.lib_course.R;

import java.util.Map;

/**
 * 价格区间筛选项，键为位置
 */
public class CourseFilterAreaAdapter extends BaseAdapter {

    private Context mContext;
    private Map<Integer, String> mAreas;

    public CourseFilterAreaAdapter(Context context, Map<Integer, String> areas) {
        mContext = context;
        mAreas = areas;
    }

    @Override
    public int getCount() {
        // The count is the map size, so the keys must be 0 to size-1. With keys {0,1,3}, position
        // 2 gets null text and key 3 is never shown.
        return mAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return mAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItem(mContext, convertView, parent, mAreas.get(position));
    }

    /**
     * 筛选项视图。背景 mutate 后每项单独着色（CourseModel 直接改 GradientDrawable 的颜色）
     */
    static View bindItem(Context context, View convertView, ViewGroup parent, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.course_filter_gv_item, parent, false);
            // Mutated only on first inflation, so a recycled item keeps the drawable it already
            // owns.
            convertView.findViewById(R.id.course_filter_gv_item).getBackground().mutate();
        }
        ((TextView) convertView.findViewById(R.id.course_filter_gv_item)).setText(text);
        return convertView;
    }
}
