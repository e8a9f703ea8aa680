/*
 * Binds DailyData records to record_list_item rows, reusing the recycled row view when the
 * ListView passes one in. setCategory changes only which date later bindings read. Rows already on
 * screen keep their old date until they are bound again, for example after notifyDataSetChanged.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.db.DailyData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the Mine tab: each record's title, its kind, and the date that fits the category (the
 * collect time under "Favorite", the done time otherwise).
 */
public class RecordListAdapter extends BaseAdapter {

    private List<DailyData> list;
    private Context context;
    /**
     * Defaults to done_time dates. Only the exact, case-sensitive "Favorite" switches rows to
     * collect_time, and any other value keeps done_time.
     */
    private String category = "History";

    public RecordListAdapter(List<DailyData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.record_list_item, parent, false);
        }
        DailyData data = list.get(position);
        ((TextView) convertView.findViewById(R.id.record_item_title)).setText(data.item_title);
        // Only "question" and "interview" get their own labels. Any other item_type, null
        // included, falls through to the third label.
        String type = "question".equals(data.item_type) ? "每日一题"
                : "interview".equals(data.item_type) ? "每日一面" : "热点时政";
        ((TextView) convertView.findViewById(R.id.record_item_type)).setText(type);
        Date date = "Favorite".equals(category) ? data.collect_time : data.done_time;
        ((TextView) convertView.findViewById(R.id.record_item_date)).setText(
                date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date));
        return convertView;
    }
}
