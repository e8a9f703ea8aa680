/*
 * Keeps the signed-in user's data and exam data as two strings in a single ActiveAndroid table
 * row. save creates that row if none exists. The update methods rewrite one column in every row
 * without reading first.
 */
package com.mitevan.lib_login.model.db;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

/**
 * 用户表的操作(表中只有一行)
 */
public class UserDAO {

    /**
     * 取当前用户
     */
    public static User findById() {
        try {
            // Any query failure is printed and turned into null, so callers see it the same as an
            // empty table.
            return new Select().from(User.class).executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存用户信息及考试信息, 已有的一行被覆盖
     */
    public static void save(String user, String exam) {
        User model = findById();
        if (model == null) {
            model = new User();
        }
        model.user = user;
        model.exam = exam;
        model.save();
    }

    public static void updateExamInfo(String exam) {
        // With no row yet this changes nothing; save must have created the row first.
        new Update(User.class).set("exam = ?", exam).execute();
    }

    public static void updateUserInfo(String user) {
        new Update(User.class).set("user = ?", user).execute();
    }
}
