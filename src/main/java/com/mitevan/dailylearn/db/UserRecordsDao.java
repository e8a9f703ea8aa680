/*
 * Reads and writes UserRecords rows through ActiveAndroid; a row is identified by its topicId and
 * type, and the types used here are "zhenti" and "daily". Every method catches any exception and
 * prints it, so the query methods return null on failure and callers must handle null as well as
 * an empty list. saveRecord inserts only new topicId and type pairs, and later changes go through
 * the update methods, which set a named column on the matching rows. An isWrong value of 1 marks a
 * wrong answer, and dates are compared and written as epoch milliseconds.
 */
package com.mitevan.dailylearn.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.mitevan.dailylearn.model.DB.UserRecords;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserRecordsDao {

    // 查询某题某类型的记录
    public static UserRecords findByTopicIdAndType(int topicId, String type) {
        // executeSingle returns only the first match, so at most one record per topicId and type
        // is expected; the result is null when none exists.
        UserRecords record = null;
        try {
            record = new Select()
                    .from(UserRecords.class)
                    .where("topicId = ?", topicId)
                    .and("type = ?", type)
                    .executeSingle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    // 查询某题收藏状态
    public static UserRecords findCollectedByTopicId(int topicId) {
        UserRecords record = null;
        try {
            record = new Select()
                    .from(UserRecords.class)
                    .where("isCollect = ?", true)
                    .and("topicId = ?", topicId)
                    .executeSingle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    // 查询所有收藏记录
    public static List<UserRecords> findAllCollected() {
        // Newest collection first, ordered by collectDate DESC.
        List<UserRecords> records = null;

        try {
            records = new Select()
                    .from(UserRecords.class)
                    .where("isCollect = ?", true)
                    .orderBy("collectDate DESC")
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    // 保存一条记录
    public static void saveRecord(String answer, Date collectDate, Date doDate, boolean isCollected, int isWrong, int topicId, String type, int uid, boolean isPostWrong, boolean isPostCollect) {

        // Insert-if-absent: an existing row for this topicId and type is kept as it is, and all
        // the other arguments are ignored.
        UserRecords record = findByTopicIdAndType(topicId, type);

        if (record == null) {
            UserRecords r = new UserRecords();
            r.answer = answer;
            r.collectDate = collectDate;
            r.doDate = doDate;
            r.isCollect = isCollected;
            r.isWrong = isWrong;
            r.topicId = topicId;
            r.type = type;
            r.uid = uid;
            r.isPostWrong = isPostWrong;
            r.isPostCollect = isPostCollect;
            r.save();
        }
    }

    // 查询某天真题记录
    public static List<UserRecords> findZhentiByDate(String date) {
        // date must be in yyyy-MM-dd form. It is widened to that day's 00:00:00 to 23:59:59 in the
        // device time zone, and the two epoch-ms values are written directly into the between
        // clause. A badly formed date makes parse throw, so the result is null.
        List<UserRecords> records = null;
        Date date1;
        Date date2;

        try {
            String date2Str = date + " 00:00:00";
            String date3Str = date + " 23:59:59";

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date1 = formatter.parse(date2Str);
            date2 = formatter.parse(date3Str);

            records = new Select()
                    .from(UserRecords.class)
                    .where("type = 'zhenti' and doDate between " + date1.getTime() + " and " + date2.getTime())
                    .orderBy("doDate")
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return records;
    }

    // 查询所有错题的真题
    public static List<UserRecords> findWrongZhenti() {
        // Wrong zhenti records, with the most recently done first.
        List<UserRecords> records = null;

        try {
            records = new Select()
                    .from(UserRecords.class)
                    .where("type = ?", "zhenti")
                    .and("isWrong = ?", 1)
                    .orderBy("doDate DESC")
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    // 查询所有错题的每日一练
    public static List<UserRecords> findWrongDaily() {
        List<UserRecords> records = null;

        try {
            records = new Select()
                    .from(UserRecords.class)
                    .where("type = ?", "daily")
                    .and("isWrong = ?", 1)
                    .orderBy("doDate DESC")
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    // 更新Int字段
    public static void updateIntField(int topicId, String type, String field, int value) {
        // field is concatenated into the SET clause as a column name while value is bound as a
        // parameter, so field must be an existing column. Every row matching both topicId and type
        // is updated.
        try {
            new Update(UserRecords.class)
                    .set(field + "= ?", value)
                    .where("topicId = ? and type = ?", topicId, type)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新String字段
    public static void updateStringField(int topicId, String type, String field, String value) {
        try {
            new Update(UserRecords.class)
                    .set(field + "= ?", value)
                    .where("topicId = ? and type = ?", topicId, type)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新Date字段
    public static void updateDateField(int topicId, String type, String field, Date value) {
        try {
            // A null date writes SQL NULL; otherwise the epoch ms from getTime is written,
            // matching how findZhentiByDate compares doDate.
            new Update(UserRecords.class)
                    .set(field + "= ?", value != null ? value.getTime() : null)
                    .where("topicId = ? and type = ?", topicId, type)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新Bool字段
    public static void updateBoolField(int topicId, String type, String field, boolean value) {
        try {
            // Booleans are stored as 1 or 0.
            int val = 0;
            if (value)
                val = 1;

            new Update(UserRecords.class)
                    .set(field + "= ?", val)
                    .where("topicId = ? and type = ?", topicId, type)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新真题记录的答案
    public static void updateZhentiAnswer(int topicId, String answer) {
        try {

            // Changes the answer of every zhenti row for the topic, whatever its other fields
            // hold.
            new Update(UserRecords.class)
                    .set("answer = ?", answer)
                    .where("topicId = ? and type = 'zhenti'", topicId)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重置每日一练错题状态
    public static void resetDailyWrong(int topicId) {
        try {
            // isWrong becomes 2, so findWrongDaily, which selects isWrong = 1, no longer returns
            // this topic.
            new Update(UserRecords.class)
                    .set("isWrong = ?", 2)
                    .where("topicId = ? and type = 'daily'", topicId)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置所有记录的uid
    public static void updateUid(int uid) {
        try {
            // The whole table is loaded just to check its size, before a single Update with no
            // condition sets uid on every row.
            List<UserRecords> records = new Select()
                    .from(UserRecords.class)
                    .execute();

            // 如果表为空，则不进行更新
            if (records.size() != 0) {
                new Update(UserRecords.class)
                        .set("uid = ?", uid)
                        .execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查找未同步记录
    public static List<UserRecords> findUnsynced() {
        List<UserRecords> records = null;

        try {
            // A row qualifies if it is wrong (isWrong 1) and not yet posted, or collected and not
            // yet posted; the two conditions are joined with OR.
            records = new Select()
                    .from(UserRecords.class)
                    .where("isPostWrong = ? and isWrong = 1", false)
                    .or("isPostCollect = ? and isCollect = 1", false)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    // 删除所有记录
    public static void deleteAll() {
        try {
            // Removes every UserRecords row, with no filter.
            new Delete()
                    .from(UserRecords.class)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
