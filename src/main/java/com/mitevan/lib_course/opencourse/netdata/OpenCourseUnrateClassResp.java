/*
 * Holds the unrated-class reply as mapped by GsonManager: a status code and a list of items, read
 * only through getters.
 */
package com.mitevan.lib_course.opencourse.netdata;

import java.util.ArrayList;

public class OpenCourseUnrateClassResp {

    int response_code;
    ArrayList<OpenCourseUnrateClassItem> list;

    public int getResponse_code() {
        return response_code;
    }

    public ArrayList<OpenCourseUnrateClassItem> getList() {
        return list;
    }
}
