/*
 * Response wrapper for a batch of interview questions: a status code plus the InterviewM list.
 * getList returns the stored reference, which stays null when the list was never set.
 */
package com.mitevan.dailylearn.netdata;

import java.util.List;

public class InterviewResp {
    /**
     * response_code : 1
     * list : [{},{}...]
     */

    private int response_code;
    private List<InterviewM> list;

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public void setList(List<InterviewM> list) {
        this.list = list;
    }

    public int getResponse_code() {
        return response_code;
    }

    public List<InterviewM> getList() {
        return list;
    }
}
