/*
 * One politics entry in the user's record: id, title, done time and collection time as raw
 * strings, and a collected flag. Unlike RecordQuestionM and RecordInterviewM, it has no is_done
 * field.
 */
package com.mitevan.dailylearn.netdata;

public class RecordPoliticM {


    private int id;
    private String title;
    private String done_time;
    private boolean is_collected;
    private String collect_time;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public void setDone_time(String done_time) {
        this.done_time = done_time;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIs_collected() {
        return is_collected;
    }

    public String getDone_time() {
        return done_time;
    }

    public String getCollect_time() {
        return collect_time;
    }

}
