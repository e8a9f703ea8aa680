/*
 * Aggregates one interview question entry: a list of answers, a best answer, the user's own
 * answer, the question detail and a few identifiers, each read and written through plain accessors
 * with no logic. It carries its own qid alongside the one inside the nested InterviewDetailModel,
 * and nothing here keeps the two equal.
 */
package com.mitevan.dailylearn.model.interview;

import java.util.List;

/**
 * 面试题实体
 */
public class InterviewModel {

    /**
     * setAnswers stores the given list reference as is, so later changes to that list show through
     * getAnswers.
     */
    private List<AnswersItemModel> answers;
    /**
     * Defaults to false until setApply runs; it is read through isApply.
     */
    private boolean apply;
    private BestAnswerModel bestAnswer;
    private String id;
    private InterviewDetailModel interview;
    private MyAnswerModel myanswer;
    private String qid;
    private String releasedate;

    public List<AnswersItemModel> getAnswers() {
        return answers;
    }

    public BestAnswerModel getBestAnswer() {
        return bestAnswer;
    }

    public String getId() {
        return id;
    }

    public InterviewDetailModel getInterview() {
        return interview;
    }

    public MyAnswerModel getMyanswer() {
        return myanswer;
    }

    public String getQid() {
        return qid;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public boolean isApply() {
        return apply;
    }

    public void setAnswers(List<AnswersItemModel> answers) {
        this.answers = answers;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public void setBestAnswer(BestAnswerModel bestAnswer) {
        this.bestAnswer = bestAnswer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterview(InterviewDetailModel interview) {
        this.interview = interview;
    }

    public void setMyanswer(MyAnswerModel myanswer) {
        this.myanswer = myanswer;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
    }
}
