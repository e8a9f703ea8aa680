/*
 * Shows QuestionM entries as rows with a title, a description taken from one titled section, and a
 * right or wrong icon. getView inflates or reuses a row with its cached ViewHolder, then
 * setContent reads the question at that position. The description comes from getTXGS only when the
 * question has a topic. The icon is shown only for done questions, and it picks the right drawable
 * only when the user's answer equals the topic's answer.
 */
package com.mitevan.dailylearn.adapter.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionSectionM;
import com.mitevan.dailylearn.netdata.QuestionTopicM;

import java.util.ArrayList;

/**
 * Discovery Topic List Adapter.
 */
public class DiscoveryTopicListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Set by the constructor; a null list makes getCount report zero rows.
     */
    private ArrayList<QuestionM> mQuestions;

    public DiscoveryTopicListAdapter(Context context, ArrayList<QuestionM> questions) {
        mContext = context;
        mQuestions = questions;
    }

    @Override
    public int getCount() {
        return mQuestions == null ? 0 : mQuestions.size();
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
        // With no recycled row, a new row is inflated and its three views are cached in the tag; a
        // recycled row gives back its cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_topiclist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivCorrectness =
                    (ImageView) convertView.findViewById(R.id.discovery_topiclist_item_correctness);
            viewHolder.tvTitle =
                    (TextView) convertView.findViewById(R.id.discovery_topiclist_item_title);
            viewHolder.tvDesc =
                    (TextView) convertView.findViewById(R.id.discovery_topiclist_item_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setContent(viewHolder, position);

        return convertView;
    }

    private void setContent(ViewHolder viewHolder, int position) {
        if (mQuestions != null && position < mQuestions.size()) {
            QuestionM questionM = mQuestions.get(position);
            if (questionM != null) {
                viewHolder.tvTitle.setText(questionM.getName());

                // Stays null when the question has no topic, so a done question without a topic
                // never matches and shows the wrong icon.
                String answer = null;
                String txgs;
                QuestionTopicM topic = questionM.getTopic();
                // The cast needs the object returned by getSections to be an ArrayList at runtime.
                ArrayList<QuestionSectionM> sections = (ArrayList<QuestionSectionM>)
                        questionM.getSections();
                // The description is set in both branches so a reused row does not keep the
                // previous question's text.
                if (topic != null) {
                    txgs = getTXGS(sections);
                    viewHolder.tvDesc.setText(txgs);
                    answer = topic.getAnswer();
                } else {
                    viewHolder.tvDesc.setText("");
                }
                // Visibility is set both ways because rows are reused; a row last used for a done
                // question would otherwise keep its icon.
                if (questionM.is_done()) {
                    viewHolder.ivCorrectness.setVisibility(View.VISIBLE);
                    String user_answer = questionM.getUser_answer();
                    // Exact, case-sensitive string match, e.g. user answer "A" against answer "A"
                    // shows the right icon, "a" against "A" the wrong one.
                    if (user_answer != null && user_answer.equals(answer)) {
                        viewHolder.ivCorrectness.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.discovery_right));
                    } else {
                        viewHolder.ivCorrectness.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.discovery_wrong));
                    }
                } else {
                    viewHolder.ivCorrectness.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Returns the content of the first non-null section whose title exactly equals the fixed title
     * string, and an empty string when the list is null or nothing matches.
     */
    private String getTXGS(ArrayList<QuestionSectionM> sections) {
        if (sections != null) {
            for (QuestionSectionM section : sections) {
                if (section != null) {
                    if ("题型概述".equals(section.getTitle())) {
                        return section.getContent();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Holds a row's icon and two text views so rebinding needs no lookups.
     */
    class ViewHolder {
        ImageView ivCorrectness;
        TextView tvTitle;
        TextView tvDesc;
    }

}
