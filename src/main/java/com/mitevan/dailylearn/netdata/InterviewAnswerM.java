/*
 * Read-only holder whose package-private fields are set only from inside this package or by
 * reflection. Unset ints read 0 and unset Strings read null.
 */
package com.mitevan.dailylearn.netdata;

/**
 * One user's recorded answer to an interview question.
 */
public class InterviewAnswerM {

    int question_id;
    int record_id;
    String user_id;
    String avatar;
    String nickname;
    /**
     * An int here, unlike the String duration of the model.interview beans.
     */
    int duration;
    String file_url;
    int hot;

    public int getQuestion_id() {
        return question_id;
    }

    public int getRecord_id() {
        return record_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getDuration() {
        return duration;
    }

    public String getFile_url() {
        return file_url;
    }

    public int getHot() {
        return hot;
    }
}
