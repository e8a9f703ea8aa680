/*
 * Response wrapper that holds a list of QuestionM entries under the topics key, together with a
 * status code. getTopics returns the stored list, which is null if it was never set.
 */
package com.mitevan.dailylearn.netdata;

import java.util.List;

public class QuestionResp {
    /**
     * response_code : 1
     * topics : []
     */

    private int response_code;
    private List<QuestionM> topics;

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public void setTopics(List<QuestionM> topics) {
        this.topics = topics;
    }

    public int getResponse_code() {
        return response_code;
    }

    public List<QuestionM> getTopics() {
        return topics;
    }
}
