/*
 * Maps a daily topic to a row of the DailyTopic table through ActiveAndroid, keyed by a unique,
 * indexed dailyId, with title, topic, type, tag and object kept as text.
 */
package com.mitevan.dailylearn.model.DB;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "DailyTopic")
public class DailyTopic extends Model {

    /**
     * A repeated dailyId breaks the unique constraint, so there is at most one row per id.
     */
    @Column(name = "dailyId", length = 20, unique = true, index = true)
    public int dailyId;

    @Column(name = "title")
    public String title;

    @Column(name = "topic")
    public String topic;

    @Column(name = "date")
    public Date date;

    @Column(name = "type")
    public String type;

    @Column(name = "tag")
    public String tag;

    @Column(name = "object")
    public String object;

    @Column(name = "timestamp")
    public int timestamp;
}
