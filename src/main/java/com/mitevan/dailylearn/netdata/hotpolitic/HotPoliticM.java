/*
 * Holds one item with its date, HTML content, comment list and two flags. Implementing
 * Serializable lets it travel as an Intent extra; Java serialization of the comments list then
 * also requires HotPoliticCommentM to be serializable.
 */
package com.mitevan.dailylearn.netdata.hotpolitic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One hot-politics item; passed to the detail screen as an Intent extra.
 */
public class HotPoliticM implements Serializable {

    int id;
    String title;
    String date;
    String content; // html
    ArrayList<HotPoliticCommentM> comments;
    boolean is_collected;
    boolean is_done;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<HotPoliticCommentM> getComments() {
        return comments;
    }

    public boolean is_collected() {
        return is_collected;
    }

    /**
     * The only setter, so the collected flag can change locally while every other field stays as
     * received.
     */
    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public boolean is_done() {
        return is_done;
    }
}
