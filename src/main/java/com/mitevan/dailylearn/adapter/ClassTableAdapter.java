/*
 * Lists scheduled classes from a JSONArray; each row shows a date and time range, the teachers and
 * the title. A live marker appears when the current time lies between the class's start and end,
 * and the text is greyed out unless "status" is "unstart" or "started". Times are expected as
 * "yyyy-MM-dd HH:mm:ss" strings, which are both cut into display pieces and parsed for the live
 * check.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTableAdapter extends BaseAdapter {

    Context context;
    JSONArray items;

    public ClassTableAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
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
        ViewHolder holder = new ViewHolder();

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classtable,null);
            holder.timeView = (TextView) convertView.findViewById(R.id.zhiboke_classtable_time);

            holder.teacherView = (TextView) convertView.findViewById(R.id.zhiboke_classtable_teacher);
            holder.titleView = (TextView) convertView.findViewById(R.id.zhiboke_classtable_title);

            holder.liveIndicator = (LinearLayout) convertView.findViewById(R.id.zhiboke_classTable_start);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject classInfo = items.getJSONObject(position);

            String startTime = classInfo.getString("starttime");
            String endTime = classInfo.getString("endtime");

            // Relies on the fixed timestamp layout: characters 0–9 are the date and 11–15 are
            // HH:mm. A start ending in "09:30:00" and an end ending in "11:00:00" therefore
            // display as the date followed by "09:30-11:00".
            String date = startTime.substring(0, 10);
            String startHoursMinute = startTime.substring(11, 16);
            String endHoursMinute = endTime.substring(11, 16);

            holder.timeView.setText(date + "  " + startHoursMinute + "-" + endHoursMinute);

            JSONArray teachers = classInfo.getJSONArray("teachers");
            // Each teacher's "tag-name" is appended after the prefix with a trailing space; an
            // empty "teachers" array leaves only the prefix.
            String teacher = "主讲：";
            for (int i = 0; i < teachers.length(); i++) {
                teacher += teachers.getJSONObject(i).getString("tag-name") + " ";
            }
            holder.teacherView.setText(teacher);

            String title = classInfo.getString("title");
            holder.titleView.setText(title);

            // The formatter uses the default time zone, so the parsed start and end are compared
            // against the device clock in that zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());

            try {
                Date start = formatter.parse(startTime);
                Date end = formatter.parse(endTime);

                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                Calendar c3 = Calendar.getInstance();
                c1.setTime(start);
                c2.setTime(end);
                c3.setTime(curDate);

                // Calendar.compareTo returns a negative value, zero or a positive value as this
                // time is before, equal to or after now.
                int startToCur = c1.compareTo(c3);//-1为正在上课
                int endToCur = c2.compareTo(c3);//1为正在上课

                // Both bounds are inclusive: a class counts as live from its exact start second
                // through its exact end second.
                if(startToCur <= 0 && endToCur >= 0)
                    holder.liveIndicator.setVisibility(View.VISIBLE);
                else
                    holder.liveIndicator.setVisibility(View.GONE);
            } catch (ParseException e) {
                // On a parse failure, the marker keeps whatever visibility the row's view last
                // had.
                e.printStackTrace();
            }

            String status = classInfo.getString("status");
            // Any other status, including an unknown one, gets the grey colour.
            if (status.equals("unstart") || status.equals("started")) {
                holder.timeView.setTextColor(Color.parseColor("#404257"));
                holder.titleView.setTextColor(Color.parseColor("#404257"));
                holder.teacherView.setTextColor(Color.parseColor("#404257"));
            } else {
                holder.timeView.setTextColor(Color.parseColor("#9F9FA9"));
                holder.titleView.setTextColor(Color.parseColor("#9F9FA9"));
                holder.teacherView.setTextColor(Color.parseColor("#9F9FA9"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        TextView timeView;
        TextView teacherView;
        TextView titleView;
        LinearLayout liveIndicator;
    }
}
