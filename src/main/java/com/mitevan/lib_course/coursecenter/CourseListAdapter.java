/*
 * Binds CourseM items to list rows that show the name, a live or recorded label and a purchased
 * mark.
 */
package com.mitevan.lib_course.coursecenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.lib_course.R;
import com.mitevan.lib_course.coursecenter.netdata.CourseM;

import java.util.ArrayList;

/**
 * 课程列表：课程名、直播/录播、是否已购买
 */
public class CourseListAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<CourseM> mCourses;

    public CourseListAdapter(Activity activity, ArrayList<CourseM> courses) {
        mActivity = activity;
        mCourses = courses;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives
        // without getItem or getView being called.
        return mCourses == null ? 0 : mCourses.size();
    }

    @Override
    public Object getItem(int position) {
        return mCourses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; a reused row has all three texts set
            // again below.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.course_list_item, parent, false);
        }
        CourseM course = mCourses.get(position);
        ((TextView) convertView.findViewById(R.id.course_item_name)).setText(course.getName());
        ((TextView) convertView.findViewById(R.id.course_item_type))
                .setText("live".equals(course.getType()) ? "直播" : "录播");
        ((TextView) convertView.findViewById(R.id.course_item_purchased))
                .setText(course.is_purchased() ? "已购买" : "");
        return convertView;
    }
}
