/*
 * Maps a topic to a row of the ZhentiTopic table through ActiveAndroid, keeping its text, answer,
 * type and cats as strings.
 */
package com.mitevan.dailylearn.model.DB;

import android.annotation.SuppressLint;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ZhentiTopic")
@SuppressLint("SimpleDateFormat")
public class ZhentiTopic extends Model {

    /**
     * Unique and indexed, so each zhentiId maps to at most one row.
     */
    @Column(name = "zhentiId", unique = true, index = true)
    public int zhentiId;

    @Column(name = "zhentiTopic")
    public String zhentiTopic;

    @Column(name = "topicAnswer")
    public String topicAnswer;

    @Column(name = "zhentiType")
    public String zhentiType;

    @Column(name = "cats")
    public String cats;
}
