/*
 * Course centre screen. onCreateView inflates the layout, stores its views in public fields, and
 * creates a CourseRequest and a CourseModel, each given this fragment. It then shows the progress
 * view and asks the model for the course list. Replies arrive through the RequestCallback methods:
 * a course_list object goes to CourseModel.dealCourseListResp, and every error goes to
 * dealRespError with its request name. The filter values are static, so they are shared by every
 * instance and kept across recreation.
 */
package com.mitevan.lib_course.coursecenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.ProgressBarManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_course.R;
import com.mitevan.lib_course.volley.CourseRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程中心：课程列表和考试类别、价格两个筛选项，列表与弹框由 CourseModel 处理
 */
public class CourseFragment extends Fragment implements RequestCallback {

    // 当前筛选条件（空类别、-1 价格表示不筛选）
    public static String mCurCategory = "";
    public static int startPrice = -1;
    public static int endPrice = -1;
    public static int mPurchasedId = 0;

    public Activity mActivity;
    public View netBadView;
    public View mCourseNull;
    public ListView mLvCourse;
    public TextView mTvFilterCategory;
    public TextView mTvFilterPrice;
    public View mRlCategory;
    public View mRlPrice;
    public CourseRequest mRequest;

    private View mView;
    private CourseModel mCourseModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.course_fragment, container, false);
        mActivity = getActivity();
        netBadView = mView.findViewById(R.id.course_net_bad);
        mCourseNull = mView.findViewById(R.id.course_null);
        mLvCourse = (ListView) mView.findViewById(R.id.course_listview);
        mTvFilterCategory = (TextView) mView.findViewById(R.id.course_category_tv);
        mTvFilterPrice = (TextView) mView.findViewById(R.id.course_price_tv);
        mRlCategory = mView.findViewById(R.id.course_category_rl);
        mRlPrice = mView.findViewById(R.id.course_price_rl);

        // Created before the model and passed this fragment as the callback, so replies to
        // requests sent through it also arrive in the methods below.
        mRequest = new CourseRequest(mActivity, this);
        mCourseModel = new CourseModel(mActivity, this);
        // The progress view is shown before the request, and the response callbacks hide it.
        showLoading();
        mCourseModel.getCourseList(this);
        return mView;
    }

    public void showLoading() {
        ProgressBarManager.showProgressBar(mView);
    }

    @Override
    public void requestCompleted(JSONObject response, String name) {
        if ("course_list".equals(name)) {
            mCourseModel.dealCourseListResp(response, this);
        }
        // Hides progress after every object reply, including names other than course_list.
        ProgressBarManager.hideProgressBar();
    }

    @Override
    public void requestCompleted(JSONArray response, String name) {
        // Array replies are not processed here; they only end the loading state.
        ProgressBarManager.hideProgressBar();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String name) {
        // The request name lets the model decide which error handling applies.
        mCourseModel.dealRespError(name, this);
    }
}
