/*
 * Holds a status code and a url string, readable only through getters.
 */
package com.mitevan.lib_course.opencourse.netdata;

public class OpenCourseUrlResp {

    int response_code;
    String url;

    public int getResponse_code() {
        return response_code;
    }

    public String getUrl() {
        return url;
    }
}
