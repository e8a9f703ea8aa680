/*
 * Static helpers that take parsed open-class replies and write them into the public views of
 * OpenCourseFragment. The list reply is split into visible rows and a playback count. The
 * unrated-class reply drives a count badge and a rating panel. Each submit sends one rating,
 * removes that class from the shared list and runs the same method again, so the badge and
 * listeners follow the remaining classes.
 */
package com.mitevan.lib_course.opencourse.model;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitevan.lib_course.R;
import com.mitevan.lib_course.opencourse.fragment.OpenCourseFragment;
import com.mitevan.lib_course.opencourse.netdata.OpenCourseListResp;
import com.mitevan.lib_course.opencourse.netdata.OpenCourseUnrateClassItem;
import com.mitevan.lib_course.opencourse.netdata.OpenCourseUnrateClassResp;
import com.mitevan.lib_course.volley.CourseRequest;

import java.util.ArrayList;

/**
 * 把公开课列表和待评价课次填入 OpenCourseFragment 的视图
 */
public class OpenCourseModel {

    /**
     * 隐藏待评价数提示
     */
    public static void hideRateNoticeNumTv(Activity activity) {
        // A null activity or a layout without the notice view does nothing.
        View tv = activity == null ? null : activity.findViewById(R.id.opencourse_num_notice);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 未开始和直播中的课次进列表，回放课次只计数显示在回放入口
     */
    public static void dealOpenCourseListResp(OpenCourseListResp resp, OpenCourseFragment fragment) {
        // Only response_code 1 with a list counts as success; otherwise the views are left
        // unchanged.
        if (resp == null || resp.getResponse_code() != 1 || resp.getList() == null) {
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        int playback = 0;
        for (OpenCourseListResp.OpenClassM item : resp.getList()) {
            // For statuses coming, live, replay, replay, the list gets two rows, the second ending
            // in 直播中, and the entry reads 往期回放（2）.
            if ("replay".equals(item.getStatus())) {
                playback++;
            } else {
                rows.add(item.getName() + "  " + item.getStart_time()
                        + ("live".equals(item.getStatus()) ? "  直播中" : ""));
            }
        }
        fragment.mLvOpencourse.setAdapter(new ArrayAdapter<>(fragment.getActivity(),
                R.layout.opencourse_item, R.id.opencourse_item_tv, rows));
        // The label text is updated even while the entry is hidden for a zero count.
        fragment.mLlPlayback.setVisibility(playback > 0 ? View.VISIBLE : View.GONE);
        fragment.mTvPlayback.setText("往期回放（" + playback + "）");
    }

    /**
     * 有待评价的课次时显示数目；点数目评价第一个待评价课次
     */
    public static void dealUnrateClassResp(final OpenCourseFragment fragment, final OpenCourseUnrateClassResp resp) {
        if (resp != null && resp.getResponse_code() == 1 && resp.getList() != null
                && resp.getList().size() > 0) {
            fragment.mTvNumNotice.setText(String.valueOf(resp.getList().size()));
            fragment.mTvNumNotice.setVisibility(View.VISIBLE);
            // Requires the fragment's view to exist, because the rating panel is found through
            // getView.
            final View rate = fragment.getView().findViewById(R.id.opencourse_rate_ll);
            // Reads the list when the click happens, so after a removal it shows the class that is
            // first at that moment.
            fragment.mTvNumNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) rate.findViewById(R.id.opencourse_rate_name)).setText(resp.getList().get(0).getName());
                    rate.setVisibility(View.VISIBLE);
                }
            });
            rate.findViewById(R.id.opencourse_rate_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing from the reply's own list shrinks it for the later calls. For
                    // example, 3 unrated classes leave 2 after one submit.
                    OpenCourseUnrateClassItem item = resp.getList().remove(0);
                    OpenCourseRateEntity entity = new OpenCourseRateEntity();
                    entity.course_id = item.getCourse_id();
                    entity.class_id = item.getClass_id();
                    // Sent as the string "true", not as a boolean.
                    entity.is_open = "true";
                    entity.score = ((RatingBar) rate.findViewById(R.id.opencourse_rate_bar)).getRating();
                    entity.comment = ((TextView) rate.findViewById(R.id.opencourse_rate_comment)).getText().toString();
                    // A new CourseRequest per submit, with the fragment as the callback for its
                    // reply.
                    new CourseRequest(fragment.getActivity(), fragment).rateClass(entity);
                    rate.setVisibility(View.GONE);
                    // Running again updates the count, and setOnClickListener replaces both
                    // listeners. An emptied list takes the else branch and hides the badge.
                    dealUnrateClassResp(fragment, resp);
                }
            });
        } else {
            // Reached on a failed or empty reply, so no count is shown.
            fragment.mTvNumNotice.setVisibility(View.GONE);
        }
    }
}
