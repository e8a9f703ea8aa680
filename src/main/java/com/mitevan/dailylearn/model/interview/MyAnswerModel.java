package com.mitevan.dailylearn.model.interview;

/**
 * The user's own answer in the legacy interview feed ("myanswer").
 */
public class MyAnswerModel {

    private String uid;
    private String duration;
    private String fileurl;

    public String getUid() {
        return uid;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileurl() {
        return fileurl;
    }
}
