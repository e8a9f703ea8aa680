/*
 * Holds the parsed open-class list reply, filled by JSON mapping into fields named like the keys
 * and read only through getters.
 */
package com.mitevan.lib_course.opencourse.netdata;

import java.util.ArrayList;

/**
 * Reply of get_open_class: the open classes, each with its course, time and state.
 */
public class OpenCourseListResp {

    /**
     * OpenCourseModel treats only 1 as success.
     */
    int response_code;
    /**
     * Stays null if the key is absent; OpenCourseModel checks for this before looping.
     */
    ArrayList<OpenClassM> list;

    public int getResponse_code() {
        return response_code;
    }

    public ArrayList<OpenClassM> getList() {
        return list;
    }

    /**
     * status: "coming", "live" or "replay".
     */
    public static class OpenClassM {
        int course_id;
        int class_id;
        String name;
        String start_time;
        String status;

        public int getCourse_id() {
            return course_id;
        }

        public int getClass_id() {
            return class_id;
        }

        public String getName() {
            return name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getStatus() {
            return status;
        }
    }
}
