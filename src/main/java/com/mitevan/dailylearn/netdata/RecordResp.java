/*
 * Response that groups the user's records into three lists, with quiz questions under topics, then
 * politics and interviews, alongside a status code. Each getter returns its list as stored, so any
 * list that was never set stays null, and callers must check before iterating.
 */
package com.mitevan.dailylearn.netdata;

import java.util.List;

public class RecordResp {
    private int response_code;
    private List<RecordQuestionM> topics;
    private List<RecordPoliticM> politics;
    private List<RecordInterviewM> interviews;

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public void setTopics(List<RecordQuestionM> topics) {
        this.topics = topics;
    }

    public void setPolitics(List<RecordPoliticM> politics) {
        this.politics = politics;
    }

    public void setInterviews(List<RecordInterviewM> interviews) {
        this.interviews = interviews;
    }

    public int getResponse_code() {
        return response_code;
    }

    public List<RecordQuestionM> getTopics() {
        return topics;
    }

    public List<RecordPoliticM> getPolitics() {
        return politics;
    }

    public List<RecordInterviewM> getInterviews() {
        return interviews;
    }
}
