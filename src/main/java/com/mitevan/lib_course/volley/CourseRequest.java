/*
 * Builds request URLs and form bodies for the course screens and hands them to the inherited
 * Request methods. Each method wraps one endpoint constant from CourseApi with
 * LoginParamBuilder.finalUrl and appends its own query parameters as '&name=value' pairs. It then
 * calls asyncRequest, or postRequest for the one write, rating a class. Every call passes a label
 * naming the operation and the type string 'object'. The methods return nothing, and the
 * two-argument constructor hands a RequestCallback to the base class.
 */
package com.mitevan.lib_course.volley;

import android.content.Context;

import com.mitevan.lib_basic.volley.Request;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_course.opencourse.model.OpenCourseRateEntity;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import java.util.HashMap;

public class CourseRequest extends Request implements CourseApi {

    public CourseRequest(Context context) {
        super(context);
    }

    public CourseRequest(Context context, RequestCallback callback) {
        super(context, callback);
    }

    // 获取公开课课程列表
    public void getOpenCourseList() {
        String finalUrl = LoginParamBuilder.finalUrl(getOpenCourseList);
        asyncRequest(finalUrl, "open_course_list", "object");
    }

    /**
     * 获取评价列表
     * GET参数：
     *   course_id: 课程ID
     *   class_id: 课次ID
     *   lector_id: 讲师ID
     *   page: 第几页
     */
    public void getGradeList(int courseId, int classId, int lectorId, int page) {
        // Parameters go after the URL that finalUrl returns, each with a leading '&'. For courseId
        // 12, classId 3, lectorId 7 and page 1, the suffix is
        // '&course_id=12&class_id=3&lector_id=7&page=1'.
        String finalUrl = LoginParamBuilder.finalUrl(getRateList);
        String url = (
                "&course_id=" + courseId + "&class_id=" + classId + "&lector_id=" + lectorId +
                "&page=" + page
            );
        String newUrl = finalUrl + url;
        asyncRequest(newUrl, "get_grade_list", "object");
    }

    /**
     * 获得待评价课程列表
     * GET参数:
     *   is_open: 是否公开课
     *   page: 第几页
     */
    public void getUnratedClass(String isOpen, int page) {
        String finalUrl = LoginParamBuilder.finalUrl(getUnratedClass);
        // isOpen is inserted exactly as the caller gives it, so passing 'true' for page 2 yields
        // '&is_open=true&page=2'.
        String url = "&is_open=" + isOpen + "&page=" + page;
        String newUrl = finalUrl + url;

        asyncRequest(newUrl, "get_unrated_class", "object");
    }

    // 提交评价
    public void rateClass(OpenCourseRateEntity entity) {
        // A null entity returns before any request is made, so the caller gets no response for
        // that call.
        if (entity == null) {
            return;
        }
        // The rating is sent as a POST form of five fields. Numeric fields are turned into strings
        // with String.valueOf, while is_open and comment are put in as they are.
        HashMap<String, String> submitMap = new HashMap<>();
        submitMap.put("course_id", String.valueOf(entity.course_id));
        submitMap.put("is_open", entity.is_open);
        submitMap.put("class_id", String.valueOf(entity.class_id));
        submitMap.put("score", String.valueOf(entity.score));
        submitMap.put("comment", entity.comment);

        String finalUrl = LoginParamBuilder.finalUrl(rateClass);
        postRequest(finalUrl, submitMap, "rate_class", "object");
    }

    // 获取公开课/直播课的过滤标签
    public void getCourseFilterTag() {
        String url = LoginParamBuilder.finalUrl(getCourseFilterTag);
        asyncRequest(url, "course_filter_tag", "object");
    }

    // 获取公开课/直播课的区域标签
    public void getCourseFilterArea() {
        String url = LoginParamBuilder.finalUrl(getCourseFilterArea);
        asyncRequest(url, "course_filter_area", "object");
    }

    // 获取课程列表
    public void getCourseList(int start_price, int end_price, String exam_type, int is_purchased) {
        String url = LoginParamBuilder.finalUrl(getCourseList);
        // All four filters are always appended. For example, 0, 100, 'A' and 1 give
        // '&start_price=0&end_price=100&exam_type=A&is_purchased=1'.
        String params = (
                "&start_price=" + start_price + "&end_price=" + end_price + "&exam_type=" + exam_type +
                "&is_purchased=" + is_purchased
        );
        asyncRequest(url + params, "course_list", "object");
    }

    // 获取公开课提醒信息
    public void getOpenCourseConsult(int courseId) {
        String url = LoginParamBuilder.finalUrl(getOpenCourseConsult);
        String params = "&course_id=" + courseId;
        asyncRequest(url + params, "open_course_consult", "object");
    }

    // 获取公开课课程入口链接
    public void getOpenCourseUrl (int courseId) {
        String url = LoginParamBuilder.finalUrl(getOpenCourseUrl);
        // is_open is fixed to true here, so course 5 always produces '&is_open=true&course_id=5'.
        String params = "&is_open=true" + "&course_id=" + courseId;
        asyncRequest(url + params, "open_course_url", "object");
    }

    /**
     * 获得公开课状态
     * */
    public void getFreeOpenCourseStatus () {
        String url = LoginParamBuilder.finalUrl(getFreeOpenCourseStatus);
        asyncRequest(url, "free_open_course_status", "object");
    }

    /**
     * 公开课 - 完成课程下载
     * */
    public void finishDownload(int course, int clazz) {
        String url = LoginParamBuilder.finalUrl(finishDownload);
        // Reports one finished class download by course and class ID, sent as a GET rather than a
        // POST form.
        String params = "&course_id=" + course + "&class_id=" + clazz;
        asyncRequest(url + params, "finish_download", "object");
    }
}
