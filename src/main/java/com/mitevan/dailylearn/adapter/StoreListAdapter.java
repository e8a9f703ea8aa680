/*
 * Shows each JSON object in a list as one row with its title field, reusing rows through a holder
 * kept in the view's tag.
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

public class StoreListAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list is held by reference, so the row count follows that list whenever the view
     * asks for it again.
     */
    private List<JSONObject> items;

    public StoreListAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    private class ViewHolder {
        TextView nameView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the JSON object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {

            if(DailyLearnApp.storePrefs.getInt("selMode", 0) == 0){
                view = LayoutInflater.from(context).inflate(R.layout.item_allstores, null);
            } else{
                view = LayoutInflater.from(context).inflate(R.layout.item_allstores, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.tvName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        try {
            // A missing title is only logged, so a recycled row keeps the title it showed before.
            viewHolder.nameView.setText(items.get(i).getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
