package com.mitevan.dailylearn.db;

import com.activeandroid.query.Select;
import com.mitevan.dailylearn.model.DB.InterviewPraise;

public class InterviewPraiseStore {

    /**
     * Find user's praise record according to qid and uid
     */
    public static InterviewPraise findPraise(int userId, int type, int id) {

        InterviewPraise praise = null;

        try {

            // type is matched against column qid and id against column uid. The lookup needs all
            // three to match.
            praise = new Select().from(InterviewPraise.class)
                    .where("userId = ?", userId)
                    .and("qid = ?", type)
                    .and("uid = ?", id)
                    .executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return praise;
    }

    /**
     * Insert a InterviewPraise if the item does not exist in the database
     * @param userId        user id
     * @param isPraise      praised or not
     * @param type          qid value
     * @param id            uid value
     */
    public static void insertPraiseIfAbsent(int userId, boolean isPraise, int type, int id) {

        // There is at most one record per userId, qid and uid from this method. An existing record
        // keeps its old isPraise value.
        if (InterviewPraiseStore.findPraise(userId, type, id) == null) {

            InterviewPraise praise = new InterviewPraise();
            praise.userId = userId;
            praise.isPraise = isPraise;
            praise.qid = type;
            praise.uid = id;
            praise.save();

        }
    }
}
