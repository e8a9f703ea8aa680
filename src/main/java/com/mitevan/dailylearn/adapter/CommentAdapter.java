/*
 * Displays a JSONArray of comments with author, date and content on each row. It inflates the day
 * or night layout according to "selMode" and caches row views in a ViewHolder stored as the tag.
 * Rows are display-only because isEnabled reports every position as disabled.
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

public class CommentAdapter extends BaseAdapter{
    static int itemType = 1;

    JSONArray items;

    private LayoutInflater inflater;

    /**
     * 构造函数
     *
     * @param context  Activity context of current
     * @param jsonApp  JSONArray of comment data
     */
    public CommentAdapter(Context context, JSONArray jsonApp) {
        inflater = LayoutInflater.from(context);

        this.items = jsonApp;
    }

    /**
     * Tracks the array's length at call time, since the array is kept by reference.
     */
    public int getCount() {
        return items.length();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * With every position disabled, the list fires no item clicks and shows no selection highlight
     * for these rows.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
                convertView = inflater.inflate(R.layout.item_comment_list, null);
            } else {
                convertView = inflater.inflate(R.layout.night_item_comment_list, null);
            }
            holder = new ViewHolder();
            holder.authorView = (TextView) convertView.findViewById(R.id.author);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads "user", "date" and "content" in that order; a missing key stops the remaining
        // fields, which keep what the reused view last showed.
        try {
            holder.authorView.setText(items.getJSONObject(position).getString("user"));
            holder.dateView.setText(items.getJSONObject(position).getString("date"));
            holder.contentView.setText(items.getJSONObject(position).getString("content"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        TextView authorView;
        TextView dateView;
        TextView contentView;
    }
}
