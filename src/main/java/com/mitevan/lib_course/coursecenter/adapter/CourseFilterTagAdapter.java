/*
 * Adapts the exam category names for the filter grid, with the same item view as the price ranges.
 */
package com.mitevan.lib_course.coursecenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;


import java.util.ArrayList;

/**
 * 考试类别筛选项
 */
public class CourseFilterTagAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mTags;

    public CourseFilterTagAdapter(Context context, ArrayList<String> tags) {
        mContext = context;
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Through bindItem, category items also get their own mutated background, so colouring one
        // item does not colour the others.
        return CourseFilterAreaAdapter.bindItem(mContext, convertView, parent, mTags.get(position));
    }
}
