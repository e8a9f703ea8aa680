/*
 * One interview entry in the user's record: a record id, the interview question id it points to,
 * its subject, done and collected flags, and the collection time kept as a string. Unlike
 * RecordQuestionM, it carries no correctness flag and no done time.
 */
package com.mitevan.dailylearn.netdata;

public class RecordInterviewM {

    /**
     * Identifies this record entry; question_id below refers to the interview question itself.
     */
    private int id;
    private int question_id;
    private String subject;
    private boolean is_done;
    private boolean is_collected;
    /**
     * Collection time as a raw string; nothing here parses it.
     */
    private String collect_time;

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setIs_done(boolean is_done) {
        this.is_done = is_done;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }

    public int getId() {
        return id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isIs_done() {
        return is_done;
    }

    public boolean isIs_collected() {
        return is_collected;
    }

    public String getCollect_time() {
        return collect_time;
    }
}
