package com.mitevan.lib_login.model.netdata;

/**
 * An exam (project) the user studies for; date is the exam day, "yyyy-MM-dd".
 */
public class UserExamInfoModel {

    int exam_id;
    String name;
    String code;
    boolean is_interview;
    String date;

    public int getExam_id() {
        return exam_id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean is_interview() {
        return is_interview;
    }

    public String getDate() {
        return date;
    }
}
