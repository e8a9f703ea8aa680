/*
 * Plain holder with private fields and only getters. With no setters or constructor arguments,
 * reflection-based JSON parsing is the only thing that fills it.
 */
package com.mitevan.dailylearn.model.interview;

/**
 * One user's answer in the legacy interview feed ("answers"); durations are seconds.
 */
public class AnswersItemModel {

    private String uid;
    private String avatar;
    private String nickname;
    /**
     * Kept as a String, so it must be parsed before any numeric sort or comparison.
     */
    private String hot;
    private String duration;
    private String fileurl;
    private String qid;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHot() {
        return hot;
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
