/*
 * Shows open courses and a count of unrated classes. Each time the fragment becomes visible,
 * getData starts two CourseRequest calls. Their JSON replies return through the RequestCallback
 * methods. Those methods route each reply by its request key, map it with GsonManager, and pass it
 * to OpenCourseModel together with this fragment.
 */
package com.mitevan.lib_course.opencourse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.customui.MultiListView;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.view.BaseFragment;
import com.mitevan.lib_basic.view.NetworkErrorViewListener;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_course.R;
import com.mitevan.lib_course.opencourse.model.OpenCourseModel;
import com.mitevan.lib_course.opencourse.netdata.OpenCourseListResp;
import com.mitevan.lib_course.opencourse.netdata.OpenCourseUnrateClassResp;
import com.mitevan.lib_course.volley.CourseRequest;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenCourseFragment extends BaseFragment implements
        RequestCallback {

    private View mView;

    private CourseRequest mRequest;

    /**
     * These are public, and this fragment is the object handed to the OpenCourseModel handlers.
     */
    public TextView mTvMore;
    public TextView mTvPlayback;
    public TextView mTvNumNotice;
    public MultiListView mLvOpencourse;
    public LinearLayout mLlPlayback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onResume or onHiddenChanged can call getData, with this fragment as
        // the callback for every reply and error.
        mRequest = new CourseRequest(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned for the framework to attach.
        mView = inflater.inflate(R.layout.opencourse_fragment, container, false);

        // Must follow the mView assignment, since the lookups read mView.
        findAllViewsById();
        setFragmentView(mView);
        return mView;
    }

    private void findAllViewsById() {
        mLvOpencourse = (MultiListView) mView.findViewById(R.id.opencourse_lv);
        mLlPlayback = (LinearLayout) mView.findViewById(R.id.opencourse_playback_ll);
        mTvMore = (TextView) mView.findViewById(R.id.opencourse_more);
        mTvPlayback = (TextView) mView.findViewById(R.id.opencourse_playback_tv);
        mTvNumNotice = (TextView) mView.findViewById(R.id.opencourse_num_notice);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onResume skips loading while hidden, so showing the fragment again reloads it here;
        // hiding it calls the model's hide step on the activity instead.
        if (hidden) {
            OpenCourseModel.hideRateNoticeNumTv(getActivity());
        } else {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            getData();
        }
        MobclickAgent.onPageStart("OpenCourseFragment");
        TCAgent.onPageStart(getContext(), "OpenCourseFragment");
    }

    private void getData() {
        // One loader covers both requests, and every callback hides it, so it disappears when the
        // first reply or error arrives.
        showProgressBarLoading();
        mRequest.getOpenCourseList();
        mRequest.getUnratedClass("true", 1);
    }

    @Override
    public void requestCompleted(JSONObject response, String requestUrl) {
        hideProgressBarLoading();

        // The loader is already hidden, so a null reply or key just ends the load.
        if (response == null || requestUrl == null) {
            return;
        }

        // Routes by a short key rather than a full URL; unknown keys are ignored.
        switch (requestUrl) {
            case "open_course_list":
                OpenCourseListResp model = GsonManager.getModel(response,
                        OpenCourseListResp.class);
                OpenCourseModel.dealOpenCourseListResp(model, this);
                break;
            case "get_unrated_class":
                OpenCourseUnrateClassResp resp = GsonManager.getModel(response,
                        OpenCourseUnrateClassResp.class);
                OpenCourseModel.dealUnrateClassResp(this, resp);
                break;
            default:
                break;
        }
    }

    @Override
    public void requestCompleted(JSONArray response, String requestUrl) {
        // Array replies carry nothing used here and only stop the loader.
        hideProgressBarLoading();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String requestUrl) {
        hideProgressBarLoading();
        // Only a failed course list shows the error view; a failed unrated-class request is
        // dropped silently. Retrying reruns both requests.
        if ("open_course_list".equals(requestUrl)) {
            showNetworkError(new NetworkErrorViewListener() {
                @Override
                public void onRefresh() {
                    getData();
                }
            });
        }
    }
}
