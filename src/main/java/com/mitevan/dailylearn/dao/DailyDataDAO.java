/*
 * Stores and reads per-item practice records in the DailyData table through ActiveAndroid, with
 * each row keyed by the pair of item id and item type. findById is the shared lookup. The setters
 * update the row it finds, or else call insert, which creates a row only when none exists for that
 * pair. The list queries return done or collected rows of two types newest first, or wrong
 * question rows. A failed query is printed and yields null, so callers of findById and the list
 * methods get null for both no row and an error.
 */
package com.mitevan.dailylearn.dao;

import com.activeandroid.query.Select;
import com.mitevan.dailylearn.model.db.DailyData;

import java.util.Date;
import java.util.List;

/**
 * 获取题目和真题的做题信息
 */
public class DailyDataDAO {

    /**
     * These values are stored in item_type; the list queries also spell out the same literals in
     * their where clauses, so changing a value means editing those strings too.
     */
    public static final String TYPE_QUESTION = "question";
    public static final String TYPE_INTERVIEW = "interview";
    public static final String TYPE_HOTPOLITIC = "hotpolitic";

    /**
     * executeSingle gives one row matching both id and type or null; an exception is printed and
     * also returns null, so a failed query looks like a missing row.
     */
    public static DailyData findById(int item_id, String item_type){
        DailyData dailyData = null;
        try {
            dailyData = new Select()
                    .from(DailyData.class)
                    .where("item_id = ? and item_type = ?", item_id, item_type)
                    .executeSingle();

        }catch (Exception e){
            e.printStackTrace();
        }
        return dailyData;
    }

    /**
     * Writes only when no row exists for the id and type; if one exists, all arguments are ignored
     * and the row is left as it is.
     */
    public static void insert(int item_id, int question_id, String item_type, String item_title, Date collect_date, Date done_date, int done, int collection, int is_right, String user_answer){
        DailyData dailyData = findById(item_id, item_type);
        if (dailyData == null){
            dailyData = new DailyData();
            dailyData.item_id = item_id;
            dailyData.question_id = question_id;
            dailyData.item_type = item_type;
            dailyData.item_title = item_title;
            dailyData.collect_time = collect_date;
            dailyData.done_time = done_date;
            dailyData.done = done;
            dailyData.collection = collection;
            dailyData.is_right = is_right;
            dailyData.user_answer = user_answer;
            dailyData.save();
        }
    }

    /**
     * 获取是否做过
     */
    public static int getIsDone(int item_id, String item_type){
        DailyData dailyData = findById(item_id, item_type);
        // Returns 0 when no row exists.
        return dailyData == null ? 0 : dailyData.done;
    }

    /**
     * 获取是否收藏
     */
    public static int getIsCollection(int item_id, String item_type){
        DailyData dailyData = findById(item_id, item_type);
        return dailyData == null ? 0 : dailyData.collection;
    }

    /**
     * A new row gets done 1, collection 0, question_id 0 and no collect time; an existing row
     * keeps its collection and question_id and gets done 1 with the new answer, correctness and
     * time.
     */
    public static void setUserIs_right(int item_id, String item_title, String item_type, Date done_date, int is_right, String user_answer){
        DailyData dailyData = findById(item_id, item_type);
        if (dailyData == null){
            insert(item_id, 0, item_type, item_title, null, done_date, 1, 0, is_right, user_answer);
        }else {
            try {
                dailyData.done = 1;
                dailyData.done_time = done_date;
                dailyData.user_answer = user_answer;
                dailyData.is_right = is_right;
                dailyData.save();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A new row gets done 0, is_right 1 and an empty answer, so a question collected before it is
     * answered stays out of getWrongQuestions.
     */
    public static void setCollected(int item_id, int question_id, String item_title, String item_type, Date collect_date, int collection){

        DailyData dailyData = findById(item_id, item_type);
        if (dailyData == null){
            insert(item_id, question_id, item_type, item_title, collect_date, null, 0, collection, 1, "");
        }else {
            try {
                dailyData.collection = collection;
                dailyData.collect_time = collect_date;
                dailyData.save();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * An existing row keeps its answer and is_right; only a new row gets is_right 1 and an empty
     * answer.
     */
    public static void setDone(int item_id, int question_id, String item_title, String item_type, Date done_date){
        DailyData dailyData = findById(item_id, item_type);
        if (dailyData == null){
            insert(item_id, question_id, item_type, item_title, null, done_date, 1, 0, 1, "");
        }else {
            try {
                dailyData.done = 1;
                dailyData.done_time = done_date;
                dailyData.save();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取用户之前的选择
     *
     * @param item_type TYPE_QUESTION、TYPE_INTERVIEW
     */
    public static String getUserAnswer(int item_id, String item_type){
        DailyData dailyData = findById(item_id, item_type);
        // Returns "" when no row exists; an existing row returns its stored answer, which may be
        // null.
        return dailyData == null ? "" : dailyData.user_answer;
    }

    /**
     * 获取真题、一线时事历史列表
     */
    public static List<DailyData> getInterViewHistory(){
        List<DailyData> data = null;
        try {
            // Done rows of the interview and hotpolitic types, latest done_time first; hotpolitic
            // rows also appear in getQuestionHistory.
            data = new Select()
                    .from(DailyData.class)
                    .where("item_type in ('interview','hotpolitic') and done = ?", 1)
                    .orderBy("done_time DESC")
                    .execute();
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 获取题库、一线时事历史列表
     */
    public static List<DailyData> getQuestionHistory(){
        List<DailyData> data = null;
        try {
            data = new Select()
                    .from(DailyData.class)
                    .where("item_type in ('question','hotpolitic') and done = ?", 1)
                    .orderBy("done_time DESC")
                    .execute();
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 获取真题、一线时事收藏列表
     */
    public static List<DailyData> getInterviewCollections(){
        // Same two types as the interview history, but filtered by collection and ordered by
        // collect_time.
        List<DailyData> data = null;
        try {
            data = new Select()
                    .from(DailyData.class)
                    .where("item_type in ('interview','hotpolitic') and collection = ?", 1)
                    .orderBy("collect_time DESC")
                    .execute();
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 获取题库、一线时事收藏列表
     */
    public static List<DailyData> getQuestionCollections(){
        List<DailyData> data = null;
        try {
            data = new Select()
                    .from(DailyData.class)
                    .where("item_type in ('question','hotpolitic') and collection = ?", 1)
                    .orderBy("collect_time DESC")
                    .execute();
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 获取错题
     */
    public static List<DailyData> getWrongQuestions(){
        List<DailyData> data = null;
        try {
            // Matches only question rows with is_right 0, whether or not done is set.
            data = new Select()
                    .from(DailyData.class)
                    .where("item_type = ? and is_right = ?", TYPE_QUESTION, 0)
                    .orderBy("done_time DESC")
                    .execute();
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 删除习题
     */
    public static void deleteData(int item_id, String item_type){
        DailyData data = findById(item_id, item_type);
        // A collected row or a wrong question row is kept with is_right set to 2, which drops it
        // from getWrongQuestions (that query matches 0) but leaves it in the collection lists; any
        // other existing row is deleted.
        if(data != null && (data.collection == 1 || data.is_right == 0)){
            data.is_right = 2;
            data.save();
        } else if (data != null) {
            data.delete();
            data.save();
        }

    }
}
