/*
 * Gathers the endpoint addresses used by DailyRequest and ParamBuilder, both of which implement
 * this interface to reach them unqualified. Each address is passed through
 * LoginParamBuilder.finalUrl before query fields are appended or a post is sent. Because it
 * extends the library's ApiConstants, implementers also inherit those constants.
 */
package com.mitevan.dailylearn.network;

/**
 * 接口
 */
public interface ApiConstants extends com.mitevan.lib_basic.volley.ApiConstants {
    String getPolitics = "https://api.dailyhost.example/dailylearn/get_politics";
    String getTopicsByCategory = "https://api.dailyhost.example/dailylearn/get_topics";
    String getTopicCategory = "https://api.dailyhost.example/dailylearn/get_topic_category";
    String getDailyInterviews = "https://api.dailyhost.example/dailylearn/get_interviews";
    String getDailyInterviewAnswers = "https://api.dailyhost.example/dailylearn/get_interview_answers";
    String getRecordSyncData = "https://api.dailyhost.example/dailylearn/sync_user_data";
    /**
     * getCalendarData, getDailyQuestions and getAllTopics share getTopicsByCategory's address; the
     * calls in this package tell them apart by the query fields they append.
     */
    String getCalendarData = "https://api.dailyhost.example/dailylearn/get_topics";
    String getDailyQuestions = "https://api.dailyhost.example/dailylearn/get_topics";
    String getAllTopics = "https://api.dailyhost.example/dailylearn/get_topics";
    /**
     * Many writes go to this one address; the maps posted to it, as ParamBuilder builds them,
     * carry an action_type field that distinguishes them.
     */
    String getUserAction = "https://api.dailyhost.example/dailylearn/user_action";
    String getNotifications = "https://api.dailyhost.example/dailylearn/get_notifications";
    String readNotification = "https://api.dailyhost.example/quizbank/read_notification";
    String get_qa = "https://api.dailyhost.example/dailylearn/get_qa";
    String global_setting = "https://api.dailyhost.example/dailylearn/get_global_settings"; //首页全局配置信息
    String getPromoteLiveCourse = "https://api.dailyhost.example/dailylearn/promote_live_course";
    String getRateCourse = "https://api.dailyhost.example/course/get_rate_course";
}
