/*
 * Records and checks which record ids have an InterviewVote row, using ActiveAndroid; isVote tests
 * for a row and insert always saves a new one.
 */
package com.mitevan.dailylearn.dao;

import com.activeandroid.query.Select;
import com.mitevan.dailylearn.model.db.InterviewVote;

/**
 * 关于面见时事类型的操作
 */
public class InterviewVoteDAO {

    /**
     * 判断面见时事是否已经参与过投票
     */
    public static boolean isVote(int record_id){
        // Any row with the record id counts as voted; a query exception is printed and reported as
        // false.
        InterviewVote interviewVote = null;
        try {
            interviewVote = new Select()
                    .from(InterviewVote.class)
                    .where("record_id = ?", record_id)
                    .executeSingle();
            if (interviewVote != null)
                return true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static void insert(int record_id){
        InterviewVote interviewVote = new InterviewVote();
        interviewVote.record_id = record_id;
        interviewVote.save();
    }
}
