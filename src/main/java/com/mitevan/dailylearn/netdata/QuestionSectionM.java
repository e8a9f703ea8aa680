package com.mitevan.dailylearn.netdata;

/**
 * One titled text section of a question, such as "题型概述".
 */
public class QuestionSectionM {

    String title;
    String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
