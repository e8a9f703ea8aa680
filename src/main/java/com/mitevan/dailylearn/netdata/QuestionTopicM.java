package com.mitevan.dailylearn.netdata;

import java.util.List;

/**
 * The "topic" object of a question: its text, the four option texts, the answer letter and the
 * analysis.
 */
public class QuestionTopicM {

    String title;
    String content;
    List<String> options;
    String answer;
    String analysis;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnalysis() {
        return analysis;
    }
}
