/*
 * Shows a list of DiscoveryCategoryM entries as rows with each category's name and count. getView
 * inflates a new row or reuses a recycled one, keeping its views in a ViewHolder stored in the
 * view tag. setContent then fills that row from the list entry at the same position.
 */
package com.mitevan.dailylearn.adapter.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.netdata.discovery.DiscoveryCategoryM;

import java.util.ArrayList;

/**
 * Discovery CategoryList Adapter.
 */
public class DiscoveryCategoryListAdapter extends BaseAdapter {
    /**
     * Set by the constructor and read on every bind; a null list makes getCount report zero rows.
     */
    private ArrayList<DiscoveryCategoryM> mCategorys;
    private Context mContext;

    public DiscoveryCategoryListAdapter(Context context, ArrayList<DiscoveryCategoryM> categorys) {
        mContext = context;
        mCategorys = categorys;
    }

    @Override
    public int getCount() {
        return mCategorys == null ? 0 : mCategorys.size();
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
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // views are looked up once and cached in the tag; otherwise the cached holder is read
        // back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_categorylist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvCategoryName = (TextView) convertView.findViewById(
                    R.id.discovery_categorylist_item_categoryname);
            viewHolder.tvCount = (TextView) convertView.findViewById(
                    R.id.discovery_categorylist_item_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setContent(viewHolder, position);

        return convertView;
    }

    private void setContent(ViewHolder viewHolder, int position) {
        // Skips a null list or a position past the end, e.g. position 5 on a 5-item list; a
        // skipped row or null entry keeps the texts it was last bound with.
        if (mCategorys != null && position < mCategorys.size()) {
            DiscoveryCategoryM category = mCategorys.get(position);
            if (category != null) {
                viewHolder.tvCategoryName.setText(category.getName());
                // The int is turned into a String so setText shows it as text instead of reading
                // it as a string resource id.
                viewHolder.tvCount.setText(String.valueOf(category.getCount()));
            }
        }
    }

    /**
     * Holds a row's two text views so rebinding needs no findViewById calls.
     */
    class ViewHolder {
        TextView tvCategoryName;
        TextView tvCount;
    }
}
