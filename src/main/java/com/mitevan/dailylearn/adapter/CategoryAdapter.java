/*
 * Renders a JSONArray of categories as rows with name, parent and count text, reusing row views
 * through a ViewHolder held in each view's tag. The row layout follows the "selMode" preference at
 * inflation time.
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

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryAdapter extends BaseAdapter {
    JSONArray items;
    Context context;

    /**
     * The array is kept by reference, so getCount reports its length at the time of each call.
     */
    public CategoryAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the JSON entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_category,null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.night_item_category,null);
            }
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.parentView = (TextView) convertView.findViewById(R.id.tvParent);
            holder.countView = (TextView) convertView.findViewById(R.id.tvNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getString coerces non-string values, so a numeric "count" such as 12 is shown as "12". A
        // missing key throws and skips the fields after it.
        try {
            holder.nameView.setText(items.getJSONObject(position).getString("name"));
            holder.parentView.setText(items.getJSONObject(position).getString("parent"));
            holder.countView.setText(items.getJSONObject(position).getString("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView parentView;
        TextView countView;
    }
}
