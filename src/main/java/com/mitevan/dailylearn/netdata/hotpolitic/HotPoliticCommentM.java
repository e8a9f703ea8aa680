/*
 * Serializable holder of a title string and a comment string, each read through a getter.
 */
package com.mitevan.dailylearn.netdata.hotpolitic;

import java.io.Serializable;

/**
 * 热点详情 Model 层
 */
public class HotPoliticCommentM implements Serializable {
    String title; //热点标题
    String comment; //热点评论

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }
}
