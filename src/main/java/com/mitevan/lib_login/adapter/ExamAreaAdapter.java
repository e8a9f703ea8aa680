/*
 * Supplies a list of exam-area names to an adapter-backed list, one inflated row per name. getView
 * reuses rows through a holder stored in the view tag, tints the shape background only when a row
 * is first inflated, and then setContent writes the name for the current position.
 */
package com.mitevan.lib_login.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.lib_login.R;

public class ExamAreaAdapter extends BaseAdapter {

    private String[] mAreas;
    private Context mContext;

    public ExamAreaAdapter(Context mContext, String[] mAreas) {
        this.mContext = mContext;
        this.mAreas = mAreas;
    }

    @Override
    public int getCount() {
        return mAreas == null ? 0 : mAreas.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the area string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.exam_area_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvItem = (TextView) convertView.findViewById(R.id.examchange_area_tv);
            Drawable drawable = viewHolder.tvItem.getBackground();

            // The tint is applied only when the background is a GradientDrawable and only at
            // inflation, so recycled rows keep the color they already have.
            if (drawable instanceof GradientDrawable) {
                GradientDrawable shapeDrawable = (GradientDrawable) drawable;
                shapeDrawable.setColor(mContext.getResources().getColor(R.color.exam_item_bg));
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setContent(viewHolder, position);
        return convertView;
    }

    private void setContent(ViewHolder viewHolder, int position) {
        // A position at or past the array's end leaves the row's previous text in place.
        if (mAreas != null && position < mAreas.length)
            viewHolder.tvItem.setText(mAreas[position]);
    }

    class ViewHolder {
        TextView tvItem;
    }
}
