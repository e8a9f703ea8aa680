package com.mitevan.lib_course.opencourse.netdata;

/**
 * An attended open class the user has not rated yet (the keys rate_class sends back).
 */
public class OpenCourseUnrateClassItem {

    int course_id;
    int class_id;
    String name;

    public int getCourse_id() {
        return course_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getName() {
        return name;
    }
}
