package com.mitevan.lib_course.volley;

import com.mitevan.lib_basic.volley.ApiConstants;

public interface CourseApi extends ApiConstants {

    // 公开课：课程列表
    String getOpenCourseList = "http://api.course.example/course/get_open_class";

    /**
     * 获得待评价课程列表
     * GET参数:
     *   is_open: 是否公开课
     *   page: 第几页
     */
    String getUnratedClass = "http://api.course.example/course/get_unrated_class";

    /**
     * 获取评价列表
     * GET参数：
     *   course_id: 课程ID
     *   class_id: 课次ID
     *   lector_id: 讲师ID
     *   page: 第几页
     */
    String getRateList = "http://api.course.example/course/get_rate_list";

    /**
     *  提交评价
     * */
    String rateClass = "http://api.course.example/course/rate_class";

    // 获取课程过滤条件
    String getCourseFilterTag = "http://api.course.example/course/course_filter_tag";
    String getCourseFilterArea = "http://api.course.example/course/course_filter_area";

    /**
     * 获取课程列表
     * GET参数：
     *   start_price: 开始价格
     *   end_price: 结束价格
     *   exam_type: 考试类型
     *   is_purchased: 是否已购买
     */
    String getCourseList = "http://api.course.example/course/get_course_list";

    /**
     * 获取提醒信息
     * GET参数：
     *   course_id: 课程ID
     */
    String getOpenCourseConsult = "http://api.course.example/quizbank/open_course_alert";

    // 获取公开课课程入口链接
    String getOpenCourseUrl = "http://api.course.example/course/class_entry_url";

    // 公开课 - 获取免费试听/公开课状态
    String getFreeOpenCourseStatus = "http://api.course.example/course/free_open_course";

    // 公开课 - 完成课程下载
    String finishDownload = "http://api.course.example/course/finish_download";

    // 获取题目分类汇总
    String getQuestionCategoryInfo = "http://api.course.example/quizbank/get_question_summary";

    // 获取评价课程
    String getRateCourse = "http://api.course.example/course/get_rate_course";
}
