package com.mitevan.dailylearn.netdata;

/**
 * One system notice; status "done" means it has been read.
 */
public class NoticeM {

    int id;
    String type;
    String title;
    String content;
    String status;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }
}
