/*
 * Carries one class rating; OpenCourseModel sets all five fields before sending it.
 */
package com.mitevan.lib_course.opencourse.model;

/**
 * 课次评价（rate_class 提交的字段）
 */
public class OpenCourseRateEntity {

    public int course_id;
    public String is_open;
    public int class_id;
    public float score;
    public String comment;
}
