/*
 * Adapter that shows HotPoliticM items, one row per item, each with a title and an optional
 * comment line. getView reuses rows through a ViewHolder stored as the view tag. setContent fills
 * in the title, then showComment builds the comment line from the item's comment entries. The list
 * reference passed in is kept as is, and a null list counts as empty.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticCommentM;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticM;

import java.util.ArrayList;

public class HotPoliticListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HotPoliticM> mPolitics;

    public HotPoliticListAdapter(Context context, ArrayList<HotPoliticM> politics) {
        this.mContext = context;
        this.mPolitics = politics;
    }

    @Override
    public int getCount() {
        return mPolitics == null ? 0 : mPolitics.size();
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
        // A row is inflated and given a holder only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hotpolitic_list_item, parent, false);
            holder = new ViewHolder();

            holder.tvTitle = (TextView) convertView.findViewById(R.id.hotpolitic_list_title);
            holder.tvComment = (TextView) convertView.findViewById(R.id.hotpolitic_list_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setContent(holder, position);

        return convertView;
    }

    private void setContent(ViewHolder holder, int position) {
        // Positions past the end of the list and null entries are skipped.
        if (mPolitics != null && position < mPolitics.size()) {
            HotPoliticM politic = mPolitics.get(position);
            if (politic != null) {

                // 设置标题
                holder.tvTitle.setText(politic.getTitle());

                // 设置显示评论
                showComment(holder, politic);
            }
        }
    }

    private void showComment(ViewHolder holder, HotPoliticM politic) {
        if (politic != null) {
            ArrayList<HotPoliticCommentM> commentMs = politic.getComments();

            // A null or empty comment list hides the comment view. Recycled rows need this because
            // they may still show an earlier item's comment.
            if (commentMs != null && commentMs.size() != 0) {

                String comment = "";
                String user = "";

                // Entries are matched by title. The comment-title key supplies the text and the
                // comment-author key supplies the user. Other entries are ignored, and if a key
                // appears more than once, the last entry wins.
                for (HotPoliticCommentM commentM : commentMs) {
                    if (commentM != null) {

                        if ("评论标题".equals(commentM.getTitle())) {
                            comment = commentM.getComment();
                        } else if ("评论作者".equals(commentM.getTitle())) {
                            user = commentM.getComment();
                        }
                    }
                }

                // Example: entries (评论作者, user1) and (评论标题, Nice) give "user1：Nice". If neither
                // key is present, the line is only the full-width colon.
                String commentResult = user + "：" + comment;

                holder.tvComment.setText(commentResult);
                holder.tvComment.setVisibility(View.VISIBLE);
            } else {
                holder.tvComment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ViewHolder，对listview进行优化
     */
    class ViewHolder{
        TextView tvTitle;
        TextView tvComment;
    }
}
