package com.mitevan.lib_course.promote;

import com.mitevan.lib_basic.volley.ApiConstants;

/**
 * CoursePromote 相关接口
 */
public interface PromoteApi extends ApiConstants {
    /**
     * Interface field, so it is implicitly public static final and shared by every implementer.
     */
    String getPromoteData = "http://api.promote.example/course/get_promote_flash"; // 获取 Promote 数据
}
