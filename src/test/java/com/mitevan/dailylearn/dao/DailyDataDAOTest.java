/*
 * Exercises DailyDataDAO rows keyed by an id and a type: collecting, answering, finding, listing
 * and deleting them. These steps run as one sequence in which later steps depend on earlier ones.
 * Switching the ActiveAndroid database to another user at the end shows that rows are stored per
 * user.
 */
package com.mitevan.dailylearn.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitevan.dailylearn.model.db.DailyData;
import com.mitevan.lib_basic.ActiveAndroidManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DailyDataDAOTest {

    @Test
    public void storesFindsUpdatesAndDeletesRows() {
        // A fixed instant, so the stored collect time can be compared exactly.
        Date collected = new Date(1500000000000L);
        DailyDataDAO.setCollected(7, 3, "q7", DailyDataDAO.TYPE_QUESTION, collected, 1);
        DailyData row = DailyDataDAO.findById(7, DailyDataDAO.TYPE_QUESTION);
        assertEquals(3, row.question_id);
        assertEquals(collected, row.collect_time);
        assertEquals(1, DailyDataDAO.getIsCollection(7, DailyDataDAO.TYPE_QUESTION));

        // Answering the stored row updates it instead of adding one.
        DailyDataDAO.setUserIs_right(7, "q7", DailyDataDAO.TYPE_QUESTION, new Date(), 0, "B");
        assertEquals(1, DailyDataDAO.getIsDone(7, DailyDataDAO.TYPE_QUESTION));
        assertEquals("B", DailyDataDAO.getUserAnswer(7, DailyDataDAO.TYPE_QUESTION));
        // Answering with is_right 0 puts the row on the wrong list.
        assertEquals(row.getId(), DailyDataDAO.getWrongQuestions().get(0).getId());
        assertEquals(1, DailyDataDAO.getQuestionCollections().size());

        // A collected row is only taken off the wrong list; an uncollected right one is deleted.
        DailyDataDAO.deleteData(7, DailyDataDAO.TYPE_QUESTION);
        assertTrue(DailyDataDAO.getWrongQuestions().isEmpty());
        // An is_right of 2 is what marks the kept, collected row as no longer wrong.
        assertEquals(2, DailyDataDAO.findById(7, DailyDataDAO.TYPE_QUESTION).is_right);
        DailyDataDAO.setDone(8, 0, "p8", DailyDataDAO.TYPE_HOTPOLITIC, new Date());
        // The history holds both row 7 and row 8, even though their types differ.
        assertEquals(2, DailyDataDAO.getQuestionHistory().size());
        DailyDataDAO.deleteData(8, DailyDataDAO.TYPE_HOTPOLITIC);
        assertNull(DailyDataDAO.findById(8, DailyDataDAO.TYPE_HOTPOLITIC));

        // Each user has a database of their own.
        ActiveAndroidManager.setDatabase("guest", RuntimeEnvironment.getApplication());
        assertNull(DailyDataDAO.findById(7, DailyDataDAO.TYPE_QUESTION));
    }
}
