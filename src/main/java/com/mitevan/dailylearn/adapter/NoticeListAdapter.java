/*
 * Adapter that draws the notices in SystemNoticeActivity.mNotices. It reads that list on every
 * call instead of keeping its own, so the activity's list sets both the row count and the content.
 * Each row shows the notice title and a red dot that marks notices not yet done.
 */
package com.mitevan.dailylearn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.SystemNoticeActivity;
import com.mitevan.dailylearn.netdata.NoticeM;

public class NoticeListAdapter extends BaseAdapter {

    private SystemNoticeActivity mActivity;

    public NoticeListAdapter(SystemNoticeActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // mNotices must be non-null here. Changes to it appear only after the adapter is told its
        // data changed.
        return mActivity.mNotices.size();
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
        if (convertView == null) {
            // Rows are inflated only when there is no recycled view. Their holder travels with the
            // view as its tag.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.notice_item, parent, false);
            holder = new ViewHolder();

            holder.tvNotice = (TextView) convertView.findViewById(R.id.notice_item_tv);
            holder.ivRedPoint = (ImageView) convertView.findViewById(R.id.notice_item_redpoint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < mActivity.mNotices.size()) {
            NoticeM noticeM = mActivity.mNotices.get(position);
            if (noticeM != null) {
                String content = noticeM.getTitle();
                String status = noticeM.getStatus();

                holder.tvNotice.setText(content);

                // The dot is hidden only for the exact status "done"; null or any other status
                // shows it. Both branches set the visibility, so a recycled row never keeps the
                // previous notice's dot.
                if ("done".equals(status)) {
                    holder.ivRedPoint.setVisibility(View.GONE);
                } else {
                    holder.ivRedPoint.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * ViewHolder，对listview进行优化
     */
    private class ViewHolder {
        TextView tvNotice;
        ImageView ivRedPoint;
    }
}
