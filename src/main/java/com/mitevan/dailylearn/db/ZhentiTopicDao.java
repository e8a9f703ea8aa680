/*
 * Keeps ZhentiTopic rows keyed by zhentiId, looking them up with ActiveAndroid and inserting a row
 * only when none exists.
 */
package com.mitevan.dailylearn.db;

import android.annotation.SuppressLint;

import com.activeandroid.query.Select;
import com.mitevan.dailylearn.model.DB.ZhentiTopic;

@SuppressLint("SimpleDateFormat")
public class ZhentiTopicDao {

    /**
     * Returns null when no row matches or when the query throws.
     */
    public static ZhentiTopic findByZhentiId(int zhentiId) {
        ZhentiTopic topic = null;
        try {
            topic = new Select()
                    .from(ZhentiTopic.class)
                    .where("zhentiId = ?", zhentiId)
                    .executeSingle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return topic;
    }

    public static void saveTopic(String cats, String topicAnswer, int zhentiId, String zhentiTopic, String zhentiType) {

        ZhentiTopic topic = findByZhentiId(zhentiId);

        // An existing topic is never overwritten, so newer text or answers passed in for the same
        // id are dropped.
        if (topic == null) {

            ZhentiTopic z = new ZhentiTopic();
            z.cats = cats;
            z.topicAnswer = topicAnswer;
            z.zhentiId = zhentiId;
            z.zhentiTopic = zhentiTopic;
            z.zhentiType = zhentiType;
            z.save();
        }
    }

}
