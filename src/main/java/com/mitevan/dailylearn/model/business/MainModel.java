/*
 * Drives the rate-for-a-free-course flow behind the main screen. dealGrade chooses a step from
 * preference flags and GradeUtil, then either sends a getRateCourse request through the activity's
 * mRequest or shows an alert. The reply comes back into dealRateCourseResp, which either saves the
 * returned course_id or, when a course_id is already saved and the success state holds, hands the
 * reply to dealOpenupCourseResp. The "course_id" preference is the state these steps share, with
 * -1 meaning none saved. openupCourse sends it as the enroll parameter.
 */
package com.mitevan.dailylearn.model.business;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.netdata.GradeCourseResp;
import com.mitevan.dailylearn.netdata.RateCourseResp;
import com.mitevan.dailylearn.network.ParamBuilder;
import com.mitevan.dailylearn.utils.AlertManager;
import com.mitevan.dailylearn.utils.GradeUtil;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * All members are static and the class has no fields; state lives in Globals and in the
 * MainActivity passed in.
 */
public class MainModel {

    /**
     * 更多界面评论点击的处理
     * @param context
     */
    public static void dealGrade(MainActivity context) {

        // 不再弹出评论框
        if (Globals.sharedPreferences.getBoolean("isGrade", false))
            return;

        // 获取 评论框是否显示
        if (GradeUtil.isGradeAlert()) {
            /**
             * 获取我们的course_id
             */
            context.mRequest.getRateCourse(ParamBuilder.getRateCourse("getCourse", ""));

        } else if (GradeUtil.isShowGradeFail()) {
            AlertManager.showGradeFailAlert(context);
        } else if (GradeUtil.isShowGradeSuccess()) {

            // On the success path a logged-in user enrolls the saved course straight away.
            // Otherwise the get-course alert shows only while unlogin_grade_success is unset or
            // true.
            if (LoginModel.isLogin()) {
                openupCourse(context);

            } else {

                // 是否显示第一次评论成功的提示
                if (Globals.sharedPreferences.getBoolean("unlogin_grade_success", true))
                    AlertManager.showGetCourseAlert(context);
            }
        }
    }

    /**
     * 处理 点击评论 请求结果
     * @param response JSONObject
     */
    public static void dealRateCourseResp(JSONObject response, MainActivity context) {

        // Read before the reply is parsed, so the -1 default tells whether an earlier reply
        // already saved a course id.
        int courseId = Globals.sharedPreferences.getInt("course_id", -1);

        Globals.rateCourseResp = GsonManager.getModel(!(response instanceof JSONObject) ? response.toString()
                : NBSJSONObjectInstrumentation.toString(response), RateCourseResp.class);

        // With an id saved and the success state active, this reply is treated as the enroll
        // result, so the progress dialog closes and the reply is passed on.
        if (courseId != -1 && GradeUtil.isShowGradeSuccess()) {
            ProgressDialogManager.closeProgressDialog();
            dealOpenupCourseResp(response, context);
        } else {
            // 请求成功后将courseid保存到本地
            if (Globals.rateCourseResp != null && response.optInt("response_code") == 1)
                Globals.sharedPreferences.edit().putInt("course_id",
                        Globals.rateCourseResp.getCourse_id()).commit();

            // The grade alert shows either way; the id above is written only when parsing worked
            // and response_code is 1.
            AlertManager.showGradeAlert(context, "Click");
        }
    }

    /**
     * 处理 免费领课程 请求结果
     * 注意！要和 dealRateCourseResp 区分！
     * @param response JSONObject
     */
    public static void dealOpenupCourseResp(JSONObject response, MainActivity context) {

        GradeCourseResp gradeCourseResp = GsonManager.getModel(!(response instanceof JSONObject) ? response.toString()
                : NBSJSONObjectInstrumentation.toString(response), GradeCourseResp.class);

        // Runs before the response code is checked. The success alert appears only for code 1 and
        // gets jump_url from the reply.
        GradeUtil.gradeSuccessAfter();

        if (gradeCourseResp != null && gradeCourseResp.getResponse_code() == 1) {
            AlertManager.showGradeSuccessAlert(context, gradeCourseResp.getJump_url());
        }
    }

    /**
     * 开通课程
     */
    public static void openupCourse(MainActivity context) {

        int courseId = Globals.sharedPreferences.getInt("course_id", -1);

        if (courseId != -1 && LoginModel.isLogin()) {

            context.mRequest.getRateCourse(ParamBuilder.getRateCourse("enroll",
                    String.valueOf(courseId)));

        } else {

            context.mRequest.getRateCourse(ParamBuilder.getRateCourse("enroll", String.valueOf(courseId)));
        }
    }

    /**
     * 判断用户的登录状态是否改变
     * @param hasLoginStatus String
     * @return boolean
     */
    public static boolean getUserStatusIsChanged(String hasLoginStatus) {

        boolean isChanged = false;

        // A null or empty key returns false without touching preferences. Otherwise the stored id
        // under that key is compared with the current user id and overwritten when they differ.
        // Example: stored "" and current id "42" returns true and stores "42", and a second call
        // then returns false.
        if (hasLoginStatus != null && !"".equals(hasLoginStatus)) {

            if (!Globals.sharedPreferences.getString(hasLoginStatus, "").equals(LoginModel.getUserId())) {
                Globals.sharedPreferences.edit().putString(hasLoginStatus, LoginModel.getUserId()).commit();
                isChanged = true;
            }
        }

        return isChanged;
    }
}
