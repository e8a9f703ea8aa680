/*
 * Binds a JSONArray of app entries to list rows that show a name, a description and a thumbnail
 * icon. Each row's views are cached in a ViewHolder kept in the view's tag. The icon is handed by
 * URL to the adapter's own DailyLearnApi loader. getUrl lets a click handler read an entry's "url"
 * by position, and the layout variant is chosen from the "selMode" preference when a row is
 * inflated.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;

import org.json.JSONArray;
import org.json.JSONException;

public class AppListAdapter extends BaseAdapter {
    static int itemType = 1;

    JSONArray items;

    /**
     * Built once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    /**
     * Each adapter owns its loader, built in the constructor.
     */
    private DailyLearnApi imageLoader = null;

    /**
     * 构造函数
     *
     * @param context  Activity context of current
     * @param jsonApp  JSONArray of APP Data
     */
    public AppListAdapter(Context context, JSONArray jsonApp) {
        inflater = LayoutInflater.from(context);
        imageLoader = new DailyLearnApi(context);
        this.items = jsonApp;
    }

    /**
     * Throws JSONException instead of handling it, so the caller decides what happens when the
     * entry at that position has no "url".
     */
    public String getUrl(int position) throws JSONException {
        return items.getJSONObject(position).getString("url");
    }

    public int getCount() {
        return items.length();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The day or night layout is picked only on inflation; a reused row keeps the layout it
        // was created with.
        if (convertView == null) {
            if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
                convertView = inflater.inflate(R.layout.item_applist, null);
            } else {
                convertView = inflater.inflate(R.layout.night_item_applist, null);
            }
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.appName);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.appDescription);
            holder.iconView = (ImageView) convertView.findViewById(R.id.appIcon);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fields are set in order, so a missing key stops the rest: an entry without "description"
        // shows its name but issues no thumbnail request.
        try {
            holder.nameView.setText(items.getJSONObject(position).getString("appname"));
            holder.descriptionView.setText(items.getJSONObject(position).getString("description"));
            imageLoader.displayImage(items.getJSONObject(position).getString("thumbnail"),holder.iconView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView descriptionView;
        ImageView iconView;
    }
}
