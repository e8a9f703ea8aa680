/*
 * Sends the app's network calls. Each method builds a URL, usually by passing an ApiConstants
 * address through LoginParamBuilder.finalUrl and appending query fields, then hands it to the
 * inherited asyncRequest, or to postRequest together with a parameter map, along with a string tag
 * and the literal "object". The listener constructor creates a Volley request queue when the
 * inherited mQueue is still null and registers the callback; the one-argument constructor relies
 * only on the superclass. Methods that take a ready url add nothing to it, so the url must already
 * be complete, as ParamBuilder's URL builders return it.
 */
package com.mitevan.dailylearn.network;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.mitevan.lib_basic.volley.Request;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_basic.volley.ServerSetting;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求类
 *
 */
public class DailyRequest extends Request implements ApiConstants {

    private Context context;

    public DailyRequest(Context context) {
        super(context);
        this.context = context;
    }

    public DailyRequest(Context context, final RequestCallback listener) {
        super(context, listener);

        // mQueue is inherited; a new queue is built only when the superclass left it null, using
        // ServerSetting.stack() as the HTTP stack.
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(context, ServerSetting.stack());
        setCallbackListener(listener);
        this.context = context;
    }

    public void getGlobalSetting() {
        String url = LoginParamBuilder.finalUrl(global_setting);
        asyncRequest(url, "global_setting", "object");
    }

    public void getQa() {
        String url = LoginParamBuilder.finalUrl(get_qa);
        asyncRequest(url, "get_qa", "object");
    }

    public void getRateCourse(Map<String, String> params) {
        String url = LoginParamBuilder.finalUrl(getRateCourse);
        postRequest(url, params, "get_rate_course", "object");
    }

    /**
     * 获取每日一题
     */
    public void getDailyQuestions(String url) {
        // The url is sent as given; ParamBuilder.getDailyQuestions returns one that has already
        // passed through finalUrl and carries base_id, order, count and category.
        asyncRequest(url, "get_daily_questions", "object");
    }

    public void getDailyQuestion(String url) {
        // Differs from getDailyQuestions only in the tag it passes.
        asyncRequest(url, "get_daily_question", "object");
    }

    /**
     * 每日一题答案提交
     */
    public void postQuestionAnswer(Map<String, String> params) {
        // Posts to the shared user_action address; the params should hold action_type, topic_id,
        // answer and is_right, as ParamBuilder.getSubmitQuestionAnswer builds them.
        String url = LoginParamBuilder.finalUrl(getUserAction);
        postRequest(url, params, "submit_answer", "object");
    }

    /**
     * 收藏题目
     */
    public void collectionQuestion(Map<String, String> params) {
        String url = LoginParamBuilder.finalUrl(getUserAction);
        // Sent with an empty tag, as are all user_action posts in this class except the answer and
        // interview submissions.
        postRequest(url, params, "", "object");
    }

    /**
     * 热点政治收藏
     */
    public void postHotpoliticCollect(int politicId, int collectFlag) {
        String url = LoginParamBuilder.finalUrl(getUserAction);
        HashMap<String, String> params = new HashMap<>();
        params.put("politic_id", String.valueOf(politicId));

        // Only 0 cancels; any other value, such as 1 or -1, sends collect_politic.
        if (collectFlag == 0)
            params.put("action_type", "cancel_politic");
        else
            params.put("action_type", "collect_politic");

        postRequest(url, params, "", "object");
    }

    /**
     * 热点政治标记已做
     */
    public void postHotpoliticDone(int politicId) {
        String url = LoginParamBuilder.finalUrl(getUserAction);
        HashMap<String, String> params = new HashMap<>();
        params.put("politic_id", String.valueOf(politicId));
        params.put("action_type", "do_politic");
        postRequest(url, params, "", "object");
    }

    /**
     * 获取面试题
     */
    public void getInterView(String url) {
        asyncRequest(url, "get_daily_interview", "object");
    }

    /**
     * 提交面试题
     */
    public void submitInterView(Map<String, String> params) {
        String url = LoginParamBuilder.finalUrl(getUserAction);
        postRequest(url, params, "submit_interview", "object");
    }

    /**
     * 获取面试题答案
     */
    public void getInterviewAnswers(String url) {
        asyncRequest(url, "get_interview_answers", "object");
    }

    /**
     * 面试题赞或踩
     */
    public void interviewAnswerVoteUp(Map<String, String> params) {
        String urlRef = LoginParamBuilder.finalUrl(getUserAction);
        postRequest(urlRef, params, "", "object");
    }

    /**
     * 收藏面试
     */
    public void collectionInterview(Map<String, String> params) {
        String urlRef = LoginParamBuilder.finalUrl(getUserAction);
        postRequest(urlRef, params, "", "object");
    }

    /**
     * 获取热点政治
     */
    public void getPolitics(int baseId, int count) {
        // Extra fields are joined with '&' onto finalUrl's result; for example, baseId 0 and count
        // 20 append &base_id=0&count=20.
        String url = LoginParamBuilder.finalUrl(getPolitics) + "&base_id=" + baseId + "&count=" + count;
        asyncRequest(url, "get_politics", "object");
    }

    /**
     * 获取同步用户数据
     */
    public void getRecordSyncUserData() {
        String url = LoginParamBuilder.finalUrl(getRecordSyncData);
        asyncRequest(url, "get_sync_data", "object");
    }

    /**
     * 获取日历数据
     */
    public void getCalendarData(String sendMonth) {
        // sendMonth is appended exactly as the caller passes it; the month field is what separates
        // this call from the other get_topics requests.
        String url = LoginParamBuilder.finalUrl(getCalendarData) + "&month=" + sendMonth;
        asyncRequest(url, "get_calendar_data", "object");
    }

    public void getTopicCategory() {
        String url = LoginParamBuilder.finalUrl(getTopicCategory);
        asyncRequest(url, "get_topic_category", "object");
    }

    public void getAllTopicList(int baseId, int count) {
        // Uses the same address as the by-category list, but the order is fixed to forward and
        // category is left empty.
        String url = LoginParamBuilder.finalUrl(getAllTopics) + "&base_id=" + baseId + "&order=forward&count=" + count + "&category=";
        asyncRequest(url, "get_all_topics", "object");
    }

    public void getTopicListByCategory(int baseId, int count, int topicCategoryId) {
        // For example, baseId 10, count 20 and topicCategoryId 3 append
        // &base_id=10&order=forward&count=20&category=3.
        String url = LoginParamBuilder.finalUrl(getTopicsByCategory) + "&base_id=" + baseId + "&order=forward&count=" + count + "&category=" + topicCategoryId;
        asyncRequest(url, "get_topiclist_by_category", "object");
    }

    public void deleteDailyQuestion(Map<String, String> params) {
        String urlRef = LoginParamBuilder.finalUrl(getUserAction);
        postRequest(urlRef, params, "", "object");
    }

    /**
     * 获取通知
     */
    public void getNotifications(int offset, int count) {
        // Pages by offset and count rather than by base_id.
        String url = LoginParamBuilder.finalUrl(getNotifications) + "&offset=" + offset + "&count=" + count;
        asyncRequest(url, "notifications", "object");
    }

    /**
     * 标记已读
     */
    public void readNotification(Map<String, String> params) {
        // Posts to the separate readNotification address rather than user_action;
        // ParamBuilder.readNotification builds a map holding notification_id.
        String urlRef = LoginParamBuilder.finalUrl(readNotification);
        postRequest(urlRef, params, "read_notification", "object");
    }

    public void getPromoteLiveCourse() {
        String url = LoginParamBuilder.finalUrl(getPromoteLiveCourse);
        asyncRequest(url, "promote_live_course", "object");
    }

}
