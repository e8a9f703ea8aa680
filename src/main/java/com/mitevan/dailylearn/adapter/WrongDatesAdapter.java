/*
 * Lists JSON objects as rows of a date and a count, reusing row views through a ViewHolder kept in
 * each view's tag. Both texts are cleared before binding, so every row starts empty.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import java.util.List;

import org.json.JSONObject;

public class WrongDatesAdapter extends BaseAdapter {
    private List<JSONObject> items;
    Context context;

    public WrongDatesAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The holder is built only when a row is inflated; reused rows fetch it from the tag.
        if (convertView == null) {
            if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_allwrongs,null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_allwrongs,null);
            }
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.tvName);
            holder.countView = (TextView) convertView.findViewById(R.id.zhenti_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getInt also accepts a numeric string. If "date" is missing, the count is not set either,
        // and the row is left blank.
        holder.dateView.setText("");
        holder.countView.setText("");
        // The catch also covers a missing or non-integer "count"; the date set just before stays
        // shown.
        try {
            holder.dateView.setText(items.get(position).getString("date"));
            // The integer is turned into text explicitly, so a count of 7 becomes "7"; passing the
            // int itself to setText would be read as a resource id.
            holder.countView.setText(String.valueOf(items.get(position).getInt("count")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        TextView dateView;
        TextView countView;
    }
}
