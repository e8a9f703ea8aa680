package com.mitevan.lib_course.opencourse.model;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mitevan.lib_course.R;
import com.mitevan.lib_course.opencourse.fragment.OpenCourseFragment;
import com.mitevan.lib_course.opencourse.netdata.OpenCourseListResp;
import com.mitevan.lib_course.opencourse.netdata.OpenCourseUnrateClassResp;

import java.util.ArrayList;

/**
 * 把公开课列表和待评价课次填入 OpenCourseFragment 的视图
 */
public class OpenCourseModel {

    /**
     * 隐藏待评价数提示
     */
    public static void hideRateNoticeNumTv(Activity activity) {
        View tv = activity == null ? null : activity.findViewById(R.id.opencourse_num_notice);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 未开始和直播中的课次进列表，回放课次只计数显示在回放入口
     */
    public static void dealOpenCourseListResp(OpenCourseListResp resp, OpenCourseFragment fragment) {
        if (resp == null || resp.getResponse_code() != 1 || resp.getList() == null) {
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        int playback = 0;
        for (OpenCourseListResp.OpenClassM item : resp.getList()) {
            if ("replay".equals(item.getStatus())) {
                playback++;
            } else {
                rows.add(item.getName() + "  " + item.getStart_time()
                        + ("live".equals(item.getStatus()) ? "  直播中" : ""));
            }
        }
        fragment.mLvOpencourse.setAdapter(new ArrayAdapter<>(fragment.getActivity(),
                R.layout.opencourse_item, R.id.opencourse_item_tv, rows));
        fragment.mLlPlayback.setVisibility(playback > 0 ? View.VISIBLE : View.GONE);
        fragment.mTvPlayback.setText("往期回放（" + playback + "）");
    }

    /**
     * 有待评价的课次时显示数目
     */
    public static void dealUnrateClassResp(OpenCourseFragment fragment, OpenCourseUnrateClassResp resp) {
        if (resp != null && resp.getResponse_code() == 1 && resp.getList() != null
                && resp.getList().size() > 0) {
            fragment.mTvNumNotice.setText(String.valueOf(resp.getList().size()));
            fragment.mTvNumNotice.setVisibility(View.VISIBLE);
        } else {
            fragment.mTvNumNotice.setVisibility(View.GONE);
        }
    }
}
