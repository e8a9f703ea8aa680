/*
 * Gson model of an exam-list reply; field names must match the JSON keys exactly, or the fields
 * stay unfilled.
 */
package com.mitevan.lib_login.model.netdata;

import java.util.ArrayList;

public class ExamListResp {

    /**
     * Three separate lists; a key absent from the reply leaves its list null rather than empty.
     */
    ArrayList<UserExamInfoModel> written_exams;
    ArrayList<UserExamInfoModel> interview_exams;
    ArrayList<UserExamInfoModel> exams;

    int response_code;

    public int getResponse_code() {
        return response_code;
    }

    public ArrayList<UserExamInfoModel> getWritten_exams() {
        return written_exams;
    }

    public ArrayList<UserExamInfoModel> getInterview_exams() {
        return interview_exams;
    }

    public ArrayList<UserExamInfoModel> getExams() {
        return exams;
    }
}
