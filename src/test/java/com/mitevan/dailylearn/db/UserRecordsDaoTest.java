/*
 * Saves three user records, two of type zhenti and one of type daily, and checks each DAO query
 * against them. It also checks that resetting a daily wrong answer removes it from the wrong list.
 */
package com.mitevan.dailylearn.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitevan.dailylearn.model.DB.UserRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserRecordsDaoTest {

    @Test
    public void recordsAreFoundDoneCollectedWrongAndByDate() throws Exception {
        // Times are given to the minute; the done time decides which day a zhenti record belongs
        // to.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        UserRecordsDao.saveRecord("A", null, f.parse("2015-03-02 08:00"), false, 1, 11, "zhenti", 7, false, false);
        UserRecordsDao.saveRecord("B", null, f.parse("2015-03-03 23:30"), false, 0, 12, "zhenti", 7, true, true);
        UserRecordsDao.saveRecord("C", f.parse("2015-03-01 10:00"), f.parse("2015-03-02 09:00"), true, 1, 13, "daily", 7, false, false);

        assertEquals("A", UserRecordsDao.findByTopicIdAndType(11, "zhenti").answer);
        assertEquals(13, UserRecordsDao.findAllCollected().get(0).topicId);
        assertEquals(11, UserRecordsDao.findWrongZhenti().get(0).topicId);
        assertEquals(13, UserRecordsDao.findWrongDaily().get(0).topicId);
        // Only record B, done late on 2015-03-03, falls on that day; record A was done the day
        // before.
        List<UserRecords> day = UserRecordsDao.findZhentiByDate("2015-03-03");
        assertEquals(1, day.size());
        assertEquals(12, day.get(0).topicId);

        // a reset wrong answer leaves the wrong list
        UserRecordsDao.resetDailyWrong(13);
        assertTrue(UserRecordsDao.findWrongDaily().isEmpty());
    }
}
