package com.mitevan.lib_course.coursecenter.netdata;

/**
 * One course of the course centre; type is "live" or "vod", detail_page the page to open.
 */
public class CourseM {

    int id;
    String name;
    String type;
    String detail_page;
    boolean is_purchased;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDetail_page() {
        return detail_page;
    }

    public boolean is_purchased() {
        return is_purchased;
    }
}
