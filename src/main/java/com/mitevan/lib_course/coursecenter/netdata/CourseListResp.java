package com.mitevan.lib_course.coursecenter.netdata;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of get_course_list: the courses and the exam types offered as category filters.
 */
public class CourseListResp {

    int response_code;
    ArrayList<CourseM> courses;
    List<String> exam_type;

    public int getResponse_code() {
        return response_code;
    }

    public ArrayList<CourseM> getCourses() {
        return courses;
    }

    public List<String> getExam_type() {
        return exam_type;
    }
}
