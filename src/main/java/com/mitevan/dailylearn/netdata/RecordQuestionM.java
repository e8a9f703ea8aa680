/*
 * One quiz-question entry in the user's record: id, title, done and correctness flags, done and
 * collection times as strings, and a collected flag. The collected flag is named is_collect, so
 * its accessors are setIs_collect and isIs_collect, not the is_collected form used by the other
 * record classes.
 */
package com.mitevan.dailylearn.netdata;

public class RecordQuestionM {

    private int id;  //question接口中的id
    private String title;
    private boolean is_done;  //是否做过
    /**
     * Defaults to false, so a question that was never done also reads as not right; check is_done
     * first.
     */
    private boolean is_right;  //是否正确
    private String done_time; //做的时间
    private boolean is_collect; // 是否收藏，这里是collect
    private String collect_time;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_done(boolean is_done) {
        this.is_done = is_done;
    }

    public void setDone_time(String done_time) {
        this.done_time = done_time;
    }

    public void setIs_collect(boolean is_collect) {
        this.is_collect = is_collect;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }

    public void setIs_right(boolean is_right) {
        this.is_right = is_right;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIs_done() {
        return is_done;
    }

    public String getDone_time() {
        return done_time;
    }

    public boolean isIs_collect() {
        return is_collect;
    }

    public String getCollect_time() {
        return collect_time;
    }

    public boolean isIs_right() {
        return is_right;
    }
}
