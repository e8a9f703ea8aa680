package com.mitevan.dailylearn.model.interview;

/**
 * The most praised answer of a question in the legacy interview feed ("bestAnswer").
 */
public class BestAnswerModel {

    private String uid;
    private String avatar;
    private String duration;
    private String fileurl;
    private String qid;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileurl() {
        return fileurl;
    }

    public String getQid() {
        return qid;
    }
}
