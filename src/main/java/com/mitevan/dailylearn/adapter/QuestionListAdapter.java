/*
 * Shows the sections of one question, chosen from a list of QuestionM by index, as expandable
 * rows. Each row gets a 1-based number, the section title and text, and the question's images
 * whose title equals the section title. Those images load from a fixed base URL into a front or
 * end container. Tapping an image opens ScaleImageActivity with its URL, and tapping the row
 * toggles the content block and the arrow icon. setData and setIndex only swap the source, so
 * callers must refresh the list themselves.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.netdata.QuestionImageM;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionSectionM;
import com.mitevan.lib_basic.ImageManager;
import com.mitevan.lib_basic.activity.ScaleImageActivity;
import com.mitevan.lib_basic.volley.Request;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 每日练习的adapter
 */
public class QuestionListAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionM> list;
    private Request mRequest;
    /**
     * Each image's file name is appended to this prefix to form the full image address.
     */
    private String baseUrl = "http://cdn.example/";//图片网络地址前半段

    /**
     * Selects the question in list whose sections become the rows. It must be a valid index
     * whenever list is non-empty.
     */
    private int index;

    public QuestionListAdapter(Context context, List<QuestionM> list,int index) {
        this.context = context;
        this.list = list;
        this.index=index;
        mRequest = new Request(context);
    }

    public void setData(List<QuestionM> list){
        // Neither setter notifies the list view, so call notifyDataSetChanged afterwards for the
        // change to show.
        this.list = list;
    }

    public void setIndex(int index){
        this.index=index;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows without reading index. Otherwise the count is the number
        // of sections in the selected question; for example, index 2 whose question has four
        // sections gives 4.
        return list.size() == 0 ? 0 : list.get(index).getSections().size() ;
    }

    @Override
    public Object getItem(int position) {
        // Returns the QuestionSectionM at this position in the selected question.
        return list.get(index).getSections().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // New rows are inflated only when nothing is recycled. Every child view is looked up
            // once and kept in the holder stored as the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.daily_question_item, null);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txTitle);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

            viewHolder.frontImgContainer = (LinearLayout) convertView.findViewById(R.id.tx_content_front_images);
            viewHolder.endImgContainer = (LinearLayout) convertView.findViewById(R.id.tx_content_end_images);
            viewHolder.contentContainer = (LinearLayout) convertView.findViewById(R.id.tx_content_container);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.txContent);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        QuestionSectionM section = list.get(index).getSections().get(position);

        // Row numbers start at 1, so position 0 is labelled "1".
        viewHolder.label.setText(String.valueOf(position + 1));
        viewHolder.title.setText(section.getTitle());
        viewHolder.textContent.setText(section.getContent());
        // Both image containers are emptied first because rows are recycled. Without this, images
        // from the section a reused view showed before would pile up.
        viewHolder.endImgContainer.removeAllViews();
        viewHolder.frontImgContainer.removeAllViews();

        for (int j = 0; j < list.get(index).getImages().size(); j++) {
            QuestionImageM questionImageM = list.get(index).getImages().get(j);
            // An image belongs to this section only when its title equals the section title
            // exactly. Each match gets a new ImageView loaded from baseUrl plus its file name.
            if (questionImageM.getTitle().equals(section.getTitle())) {
                ImageView imageView = new ImageView(context);
                final String imageUrl = baseUrl + questionImageM.getFilename();
                ImageManager.displayImage(context, imageUrl, imageView);
                String position1 = questionImageM.getPosition();
                // The image's position value picks the container, "front" or "end". A container is
                // made visible once it receives an image.
                if ("front".equals(position1)) {
                    viewHolder.frontImgContainer.addView(imageView);
                    viewHolder.frontImgContainer.setVisibility(View.VISIBLE);
                } else if ("end".equals(position1)) {
                    viewHolder.endImgContainer.addView(imageView);
                    viewHolder.endImgContainer.setVisibility(View.VISIBLE);
                }
                // imageUrl is final so this listener can capture it. A tap passes it to
                // ScaleImageActivity as the imgUrl extra.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent = new Intent();
                        intent.putExtra("imgUrl", imageUrl);
                        intent.setClass(context, ScaleImageActivity.class);
                        context.startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
        // The row listener is replaced on every bind, so it always refers to this row's holder. A
        // tap flips contentContainer between visible and gone and sets the arrow to match: up when
        // open, down when closed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (viewHolder.contentContainer.getVisibility() == View.VISIBLE) {
                    viewHolder.contentContainer.setVisibility(View.GONE);
                    viewHolder.arrow.setImageResource(R.drawable.arrow_down);
                } else {
                    viewHolder.contentContainer.setVisibility(View.VISIBLE);
                    viewHolder.arrow.setImageResource(R.drawable.arrow_up);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return convertView;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        TextView label;
        TextView title;
        ImageView arrow;
        LinearLayout contentContainer;
        TextView textContent;
        LinearLayout frontImgContainer;
        LinearLayout endImgContainer;
    }
}
