/*
 * Describes one interview question: id, date string, question text, time limit, collected flag, a
 * reference answer, the hottest answer, a list of user answers and the current user's own answer,
 * with a nested holder type for each answer shape. Only getAnswersList guards against null; every
 * other getter returns its field as stored, so objects and strings stay null and numbers 0 until
 * set.
 */
package com.mitevan.dailylearn.netdata;

import java.util.ArrayList;
import java.util.List;

public class InterviewM {
    /**
     * id : 100
     * date : 2015-10-31
     * content_text : 面试问题文字内容(无音频)
     * limit_time : 90
     * is_collected : true
     * answer : {"text":"文字内容(如果有)","duration":36,"file_url":"音频链接"}
     * hottest_answer : {"user_id":"用户","duration":36,"file_url":"音频链接"}
     * answersList : [
     * {
     * user_id : 用户 user_text
     * duration : 音频长度
     * file_url : 音频链接 comment_text
     * },
     * {
     * user_id : 用户
     * duration : 0
     * file_url : 音频链接
     * comment_text : 没有音频
     * }
     * ]
     */

    private int id;
    private String date;
    private String content_text;
    /**
     * Time limit for the answer, 90 in the sample; it is stored and returned unchanged.
     */
    private int limit_time;
    private boolean is_collected;
    private AnswerEntity answer;
    private HottestAnswerEntity hottest_answer;
    private List<InterviewAnswerM> answersList;
    /**
     * Kept apart from id: setQuestion_id writes this field, while setId writes id.
     */
    private int question_id;
    private My_answer my_answer;

    /**
     * Substitutes a new empty list when none is set, so callers can loop without a null check;
     * that list is made on each call and is not stored, so items added to it are not kept.
     */
    public List<InterviewAnswerM> getAnswersList() {
        return answersList == null ? new ArrayList<InterviewAnswerM>() : answersList;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }


    public void setAnswersList(List<InterviewAnswerM> answersList) {
        this.answersList = answersList;
    }

    /**
     * Gives the same value as isIs_collected below; both read is_collected.
     */
    public boolean is_collected() {
        return is_collected;
    }

    /**
     * Despite the parameter name, this writes id, not question_id.
     */
    public void setId(int question_id) {
        this.id = question_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContent_text(String content_text) {
        this.content_text = content_text;
    }

    public void setLimit_time(int limit_time) {
        this.limit_time = limit_time;
    }

    public void setAnswer(AnswerEntity answer) {
        this.answer = answer;
    }

    public void setHottest_answer(HottestAnswerEntity hottest_answer) {
        this.hottest_answer = hottest_answer;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getContent_text() {
        return content_text;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public AnswerEntity getAnswer() {
        return answer;
    }

    public HottestAnswerEntity getHottest_answer() {
        return hottest_answer;
    }



    public boolean isIs_collected() {
        return is_collected;
    }


    public My_answer getMy_answer() {
        return my_answer;
    }

    public void setMy_answer(My_answer my_answer) {
        this.my_answer = my_answer;
    }

    /**
     * The current user's own answer; duration here is a String, while AnswerEntity and
     * HottestAnswerEntity keep it as int, so code that reads all three must convert.
     */
    public static class My_answer {

        private String user_id;
        private String duration;
        private String file_url;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }
    }



    /**
     * Reference answer: text when there is any, plus audio length and audio link, as duration 36
     * in the sample.
     */
    public static class AnswerEntity {
        /**
         * text : 文字内容(如果有)
         * duration : 36
         * file_url : 音频链接
         */

        private String text;
        private int duration;
        private String file_url;

        public void setText(String text) {
            this.text = text;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public String getText() {
            return text;
        }

        public int getDuration() {
            return duration;
        }

        public String getFile_url() {
            return file_url;
        }
    }

    /**
     * Hottest answer; user_id is an int here but a String in My_answer, so ids from the two cannot
     * be compared without converting one side.
     */
    public static class HottestAnswerEntity {
        /**
         * user_id : 用户
         * duration : 36
         * file_url : 音频链接
         */

        private int user_id;
        private int duration;
        private String file_url;

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public int getUser_id() {
            return user_id;
        }

        public int getDuration() {
            return duration;
        }

        public String getFile_url() {
            return file_url;
        }
    }


}
