/*
 * Plain mutable holder for one interview question's details; every field, including the duration
 * and time limit, is kept as a raw String, and the getters and setters only read and assign, with
 * no parsing or checks.
 */
package com.mitevan.dailylearn.model.interview;

/**
 * 面试题Interview详情
 */
public class InterviewDetailModel {

    /**
     * All six fields stay null until their setter runs, so callers must handle null for any value
     * not filled in.
     */
    private String answer;
    private String duration;
    private String fileurl;
    private String qid;
    private String subject;
    private String timelimit;

    public String getAnswer() {
        return answer;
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

    public String getSubject() {
        return subject;
    }

    public String getTimelimit() {
        return timelimit;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
    }
}
