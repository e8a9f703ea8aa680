/*
 * Response wrapper that pairs a status code with the answer list for an interview question's
 * detail page. getList returns the stored list, which is null if it was never set, unlike
 * InterviewM.getAnswersList.
 */
package com.mitevan.dailylearn.netdata;

import java.util.List;

public class InterviewAnswersResp {

    /**
     * response_code : 1
     * list : [] #面试问题详情页回答区域数据
     */

    private int response_code;
    private List<InterviewAnswerM> list;

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public void setList(List<InterviewAnswerM> list) {
        this.list = list;
    }

    public int getResponse_code() {
        return response_code;
    }

    public List<InterviewAnswerM> getList() {
        return list;
    }
}
