/*
 * Holds a reply's response_code and the course_id it offers, readable only through getters.
 */
package com.mitevan.dailylearn.netdata;

/**
 * The course offered for rating.
 */
public class RateCourseResp {

    int response_code;
    int course_id;

    public int getResponse_code() {
        return response_code;
    }

    public int getCourse_id() {
        return course_id;
    }
}
