/*
 * Builds the inputs that DailyRequest sends. Its static helpers return either complete URLs, made
 * by passing an ApiConstants address through LoginParamBuilder.finalUrl and appending query
 * fields, or string-to-string maps for posts. Int and boolean arguments become strings through
 * String.valueOf or concatenation. The class keeps no state, and each call returns a new URL
 * string or map.
 */
package com.mitevan.dailylearn.network;

import com.mitevan.lib_login.volley.LoginParamBuilder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ParamBuilder implements ApiConstants {

    /**
     * Path appears twice in the result; for example, user_id 42 and Path abc give
     * /interview/user_answer/42/abc/abc.zip.
     */
    public static String upyunInterviewVideoPath(String user_id, String Path) {
        StringBuilder url = new StringBuilder();
        url.append("/interview/user_answer/")
                .append(user_id).append("/")
                .append(Path).append("/")
                .append(Path).append(".zip");
        return url.toString();
    }

    /**
     * 获取评分课程信息
     */
    public static Map<String,String> getRateCourse(String action, String courseId) {
        Map<String,String> params = new HashMap<>();
        params.put("action", action);
        params.put("course_id", courseId);
        return params;
    }

    /**
     * 获取每日一题
     */
    public static String getDailyQuestions(String base_id, String orderstring, int count, String category) {
        StringBuilder url = new StringBuilder();
        // For example, base_id "5", orderstring "forward", count 10 and category "" append
        // &base_id=5&order=forward&count=10&category= to the finalUrl result.
        url.append(LoginParamBuilder.finalUrl(getDailyQuestions))
                .append("&base_id=" + base_id + "&order=" + orderstring + "&count=" + count + "&category=" + category);
        return url.toString();
    }

    public static String getDailyQuestion(int base_id, String orderstring, int count, String category) {
        StringBuilder url = new StringBuilder();
        // Same address and fields as getDailyQuestions; only base_id is an int here, printed in
        // decimal.
        url.append(LoginParamBuilder.finalUrl(getDailyQuestions))
                .append("&base_id=" + base_id + "&order=" + orderstring + "&count=" + count + "&category=" + category);
        return url.toString();
    }


    /**
     * 提交每日一题的答案
     */
    public static Map<String,String> getSubmitQuestionAnswer(String action_type, int topic_id, String answer, boolean is_right) {
        Map<String,String> params = new HashMap<>();
        params.put("action_type", action_type); //操作类型
        params.put("topic_id", String.valueOf(topic_id)); //题目 id
        params.put("answer", answer); //答案
        // is_right is sent as the text "true" or "false".
        params.put("is_right", String.valueOf(is_right)); //是否正确
        return params;
    }

    /**
     * 获取每日面试题
     */
    public static String getDailyInterviews(String base_id, int count) {
        StringBuilder url = new StringBuilder();
        url.append(LoginParamBuilder.finalUrl(getDailyInterviews))
                .append("&base_id=" + base_id + "&count=" + count);
        return url.toString();
    }

    /**
     * 获取每日面试题答案
     */
    public static String getDailyInterviewAnswers(int question_id) {
        StringBuilder url = new StringBuilder();
        url.append(LoginParamBuilder.finalUrl(getDailyInterviewAnswers))
                .append("&question_id=" + question_id);
        return url.toString();
    }

    /**
     * 获取每日面试题答案提交
     */
    public static Map<String,String> getSubmitInterviewAnswer(String action_type, int question_id, String filename, String duration) {
        Map<String,String> params = new HashMap<>();
        params.put("action_type", action_type);
        params.put("question_id", String.valueOf(question_id));
        params.put("filename", filename);
        // filename and duration are stored exactly as passed; a null value is kept as null because
        // HashMap allows it.
        params.put("duration", duration);
        return params;
    }

    /**
     * 面试题回答赞或者踩
     */
    public static Map<String,String> getInterviewVoteUp(String action_type, int record_id) {
        Map<String,String> params = new HashMap<>();
        params.put("action_type", action_type);
        // record_id becomes its decimal string; action_type decides whether this is an up or a
        // down vote.
        params.put("record_id", String.valueOf(record_id));
        return params;
    }

    /**
     * 每日问题收藏
     */
    public static Map<String,String> collectionQuestion(String action_type, int topicId){
        // Same shape as deleteQuestion; both are posted to user_action, and only the action_type
        // value separates a collect from a delete.
        Map<String,String> params = new HashMap<>();
        params.put("action_type", action_type);
        params.put("topic_id", String.valueOf(topicId));
        return params;
    }

    /**
     * 面试题收藏
     */
    public static Map<String,String> collectionInterview(String action_type, int questionId){
        Map<String,String> params = new HashMap<>();
        params.put("action_type", action_type);
        params.put("question_id", String.valueOf(questionId));
        return params;
    }

    /**
     * 删除每日一题
     */
    public static Map<String,String> deleteQuestion(String action_type,int topic_id){
        Map<String,String> params = new HashMap<>();
        params.put("action_type", action_type);
        params.put("topic_id", String.valueOf(topic_id));
        return params;
    }

    /**
     * 已读通知
     */
    public static Map<String,String> readNotification(String notification_id){
        // Unlike the other builders, this one uses a Hashtable, which throws NullPointerException
        // when notification_id is null, where a HashMap would store the null.
        Map<String,String> params = new Hashtable<>();
        params.put("notification_id", notification_id);
        return params;
    }
}
