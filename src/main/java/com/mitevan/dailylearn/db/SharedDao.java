/*
 * Keeps one Shared row per itemId using ActiveAndroid queries, and inserts a row only when
 * findByItemId finds none.
 */
package com.mitevan.dailylearn.db;

import android.annotation.SuppressLint;

import com.activeandroid.query.Select;
import com.mitevan.dailylearn.model.DB.Shared;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedDao {

    // 根据itemId获取一条社交数据
    public static Shared findByItemId(String itemId) {
        // Returns null for a null id, when nothing matches, or when the query throws.
        Shared shared = null;
        try {
            if (itemId == null)
                return null;

            shared = new Select()
                    .from(Shared.class)
                    .where("itemId = ?", itemId)
                    .executeSingle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return shared;
    }

    // 保存一条社交数据
    @SuppressLint("SimpleDateFormat")
    public static void saveShared(String itemId, String type, String createAt) {

        // A null createAt is replaced by the current local time in "yyyy:MM:dd HH:mm:ss" form.
        if (createAt == null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");   // 设置时间格式
            createAt = formatter.format(new Date(System.currentTimeMillis()));          // 生成创建时间
        }

        Shared shared = findByItemId(itemId);

        // An existing row is left unchanged. A new row needs itemId to parse as an int, otherwise
        // NumberFormatException escapes to the caller.
        if (shared == null) {
            Shared s = new Shared();
            s.itemId = Integer.parseInt(itemId);
            s.type = type;
            s.createAt = createAt;
            s.save();
        }
    }
}
