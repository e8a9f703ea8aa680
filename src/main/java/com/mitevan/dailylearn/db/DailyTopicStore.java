/*
 * Reads, updates and inserts DailyTopic rows through ActiveAndroid, keyed by dailyId.
 * insertTopicIfAbsent relies on findByDailyId to avoid a second row, and it never changes an
 * existing row; updateField does that.
 */
package com.mitevan.dailylearn.db;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.mitevan.dailylearn.model.DB.DailyTopic;

import java.util.Date;

public class DailyTopicStore {

    /**
     * Find topic record according to dailyId
     */
    public static DailyTopic findByDailyId(int dailyId) {

        // A null result means either no matching row or a failed query, and callers cannot tell
        // which.
        DailyTopic topic = null;

        try {
            topic = new Select().from(DailyTopic.class).where("dailyId = ?", dailyId).executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topic;
    }

    /**
     * Update DailyTopic record according to selected field
     *
     * @param dailyId     daily id
     * @param selectedField   field
     * @param value       data
     */
    public static void updateField(int dailyId, String selectedField, String value) {

        try {
            // selectedField is joined into the SET clause as raw text and must name a DailyTopic
            // column; "title", for example, gives "title= ?". value is bound as a parameter, and
            // errors are only printed.
            new Update(DailyTopic.class)
                    .set(selectedField + "= ?", value)
                    .where("dailyId = ?", dailyId)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertTopicIfAbsent(
            int dailyId, String topic, String type, Date date, String tag, int timestamp,
            String title, String object) {

        // Check-then-insert: an existing row with this dailyId is kept even if the new values
        // differ.
        if (DailyTopicStore.findByDailyId(dailyId) == null) {

            DailyTopic dailyTopic = new DailyTopic();
            dailyTopic.dailyId = dailyId;
            dailyTopic.topic = topic;
            dailyTopic.type = type;
            dailyTopic.date = date;
            dailyTopic.tag = tag;
            dailyTopic.timestamp = timestamp;
            dailyTopic.title = title;
            dailyTopic.object = object;
            dailyTopic.save();

        }

    }
}
