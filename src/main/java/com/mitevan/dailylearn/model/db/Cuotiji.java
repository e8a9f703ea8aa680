/*
 * Stores one row per noteId in the Wrongs table through ActiveAndroid, holding an item's name and
 * content, the user's answer, a text date and an integer right value.
 */
package com.mitevan.dailylearn.model.DB;

import android.annotation.SuppressLint;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Wrongs")
@SuppressLint("SimpleDateFormat")
public class Cuotiji extends Model {

    @Column(name = "name", length = 100)
    public String name;

    @Column(name = "content")
    public String content;

    @Column(name = "user_answer", length = 10)
    public String user_answer;

    @Column(name = "date", index = true)
    public String date;

    /**
     * Unique, so saving a second row with an existing noteId breaks the constraint.
     */
    @Column(name = "noteId", length = 20, unique = true, index = true)
    public int noteId;

    @Column(name = "right", index = true)
    public int right;
}
