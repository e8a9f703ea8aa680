/*
 * Lists JSON objects as rows that show each object's "title" in a TextView, using the view-holder
 * pattern so findViewById runs only when a row is first inflated. The adapter keeps the supplied
 * list by reference, so the item count follows the list's current size.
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

public class AllStoresAdapter extends BaseAdapter {
    private List<JSONObject> items;
    Context context;

    public AllStoresAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the JSON object, so callers asking for an item get
        // back the position they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row consults selMode; a recycled convertView reuses the holder
        // stored in its tag.
        if (convertView == null) {
            if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_allstores,null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_allstores,null);
            }
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing "title" is caught and printed, leaving whatever text the view already held.
        try {
            holder.titleView.setText(items.get(position).getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
    }
}
