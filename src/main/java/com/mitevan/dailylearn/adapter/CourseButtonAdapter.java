/*
 * Shows a list of course names, one text row per string. getView inflates a row only when no
 * recycled view is given, caches its TextView in a holder stored as the view's tag, and on
 * recycled rows reads that holder back before writing the string at the requested index.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.R;

import java.util.ArrayList;

/**
 * 课程按钮列表适配器
 */
public class CourseButtonAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> items;

    public CourseButtonAdapter(Context context, ArrayList<String> items){
        this.context = context;
        this.items = items;
    }

    private class ViewHolder{
        TextView title;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the string; callers who need the text read the
        // list directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_course_button, null);
            holder.title = (TextView) view.findViewById(R.id.course_button_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String title = items.get(i);
        holder.title.setText(title);

        return view;
    }
}
