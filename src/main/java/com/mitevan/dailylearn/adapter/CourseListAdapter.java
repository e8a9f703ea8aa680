/*
 * Renders course rows from a JSONArray of course objects and picks the row's details by course
 * type. getView reuses a holder cached in the row's tag, then parses the course at that index into
 * instance fields shared by every call, so each row overwrites the previous row's values. Recorded
 * courses hide the teacher line. Live courses list their teacher tags and choose a button label
 * from the isLogin preference, the apply flag and the status.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表适配器
 */
public class CourseListAdapter extends BaseAdapter {

    Context context;
    JSONArray courses;
    JSONObject currentCourse;
    JSONArray teachers;

    /**
     * Scratch fields refilled from each course object on every getView call; they carry no per-row
     * state between calls.
     */
    String title, description, courseType, status;
    String courseId;
    boolean applied, top;

    public CourseListAdapter(Context context, JSONArray courses){
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.length();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // Collects teacher tags and starts empty on every call, so text never carries over from a
        // recycled row.
        String teacherText = "";

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_course_listview, null);
            holder.title = (TextView) view.findViewById(R.id.course_item_title);
            holder.teacher = (TextView) view.findViewById(R.id.course_item_teacher);
            holder.description = (TextView) view.findViewById(R.id.course_item_description);
            holder.button = (TextView) view.findViewById(R.id.course_item_button);
            holder.topIcon = (ImageView) view.findViewById(R.id.course_item_istop);
            holder.logo = (ImageView) view.findViewById(R.id.course_item_logo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A missing required key (title, description, course_type, apply, id, isTop) throws and
        // skips every later setting, so a recycled row keeps whatever text and visibility it last
        // showed.
        try {
            currentCourse = courses.getJSONObject(i);

            title = currentCourse.getString("title");
            description = currentCourse.getString("description");
            courseType = currentCourse.getString("course_type");
            applied = currentCourse.getBoolean("apply");
            courseId = currentCourse.getString("id");
            // status is optional; when it is empty, a signed-in user who applied gets the
            // not-started label in the live-course branch.
            if (currentCourse.has("status")) {
                status = currentCourse.getString("status");
            } else {
                status = "";
            }
            top = currentCourse.getBoolean("isTop");

            holder.title.setText(title);
            holder.title.setMaxEms(30);
            holder.description.setText(description);
            if (top) {
                holder.topIcon.setVisibility(View.VISIBLE);
            } else {
                holder.topIcon.setVisibility(View.GONE);
            }
            // 判断什么是录播什么是直播,然后按钮根据用户是否报名处理
            if (courseType.equals("luboke")) {
                holder.teacher.setVisibility(View.GONE);
                holder.description.setMaxLines(3);
                holder.logo.setImageResource(R.drawable.course_logo_luboke);
                if (applied) {
                    holder.button.setText("现在就学习");
                } else {
                    holder.button.setText("去瞅瞅是啥");
                }
            } else if (courseType.equals("zhiboke")) {
                holder.teacher.setVisibility(View.VISIBLE);
                holder.description.setMaxLines(2);
                holder.logo.setImageResource(R.drawable.course_logo_zhiboke);
                teachers = currentCourse.getJSONArray("teachers");
                // Builds the teacher line as each tag-name followed by two spaces, e.g. tags X and
                // Y give "X  Y  ". A teacher without a tag-name hides the whole line, though the
                // tags found are still set as its text.
                for (int j = 0; j < teachers.length(); j++) {
                    if (teachers.getJSONObject(j).has("tag-name")) {
                        teacherText = teacherText +
                                teachers.getJSONObject(j).getString("tag-name") + "  ";
                    } else {
                        holder.teacher.setVisibility(View.GONE);
                    }
                }
                holder.teacher.setText(teacherText);
                // Signed-out users always get the sign-up label. Signed-in users get it only when
                // they have not applied; otherwise the label depends on whether status is started.
                if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
                    if (applied) {
                        if (status.equals("started")) {
                            holder.button.setText("正在上课");
                        } else {
                            holder.button.setText("去学习");
                        }
                    } else {
                        holder.button.setText("赶紧去报名");
                    }
                } else {
                    holder.button.setText("赶紧去报名");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }


    private class ViewHolder{
        TextView title;
        TextView teacher;
        TextView description;
        TextView button;
        ImageView topIcon;
        ImageView logo;
    }

}
