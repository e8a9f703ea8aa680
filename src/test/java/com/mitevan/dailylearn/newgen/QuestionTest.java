/*
 * Robolectric test of the daily question screen with a signed-in user on the local server. It
 * waits for six questions, pages to the second and answers it correctly. It then reveals the
 * analysis, marks and collects the question, and waits until the server's synced topics report it
 * done, right and collected. Next it opens the calendar from the question screen and checks the
 * grid layout and the day cell's three markers. Finally it taps the last question's day and feeds
 * the calendar's result back, so that the question screen shows that question.
 */
package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.CalendarActivity;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.model.business.DailyQuestionModel;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.view.calendar.CardGridItem;
import com.mitevan.dailylearn.view.calendar.CheckableLayout;
import com.mitevan.lib_basic.LocalRun;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
    }

    /**
     * Depth-first walk that collects every CheckableLayout in child order; it stops at a
     * CheckableLayout without descending into it, so the list holds only the calendar cells, which
     * the index arithmetic below depends on.
     */
    private static void cells(View v, List<CheckableLayout> out) {
        if (v instanceof CheckableLayout) out.add((CheckableLayout) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
    }

    private static String title(QuestionActivity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void oneAtATimeAnswerMarkCollectAndCalendarJump() throws Exception {
        final QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // Waiting on both the list size and a non-empty title ensures that the first question is
        // bound before the comparison.
        LocalRun.await(() -> q.questionMList.size() == 6 && title(q).length() > 0);
        assertEquals(q.questionMList.get(0).getName(), title(q));
        ((View) q.findViewById(R.id.xlistview_footer_hint_textview).getParent()).performClick(); // the next one
        // Advancing the main looper by one second lets any delayed paging work run before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        QuestionM shown = q.questionMList.get(1);
        assertEquals(shown.getName(), title(q));

        q.findViewById(R.id.testClick).performClick();
        // Maps the answer letter to a row index: answer C gives 2 and so picks tableRow3, while an
        // answer outside A to D gives -1 and the array access throws.
        int right = "ABCD".indexOf(shown.getTopic().getAnswer());
        q.findViewById(new int[]{R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4}[right]).performClick();
        q.findViewById(R.id.analysisClick).performClick();
        assertEquals(shown.getTopic().getAnswer(), ((TextView) q.findViewById(R.id.tvAnswer)).getText().toString());
        // After the row click the DAO must report the question as done, with the value 1 for type
        // question.
        assertEquals(1, DailyDataDAO.getIsDone(shown.getId(), "question"));

        q.findViewById(R.id.markClick).performClick();
        // The mark button lives in the latest popup window shown by the application, not in the
        // activity's view tree.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.mark_btn).performClick();
        assertEquals(shown.getId(), DailyQuestionModel.getMarkId());
        q.findViewById(R.id.collectionClick).performClick();
        assertEquals(1, DailyDataDAO.getIsCollection(shown.getId(), "question"));
        // Polled because the sync to the server may not finish at once; the checks assume that the
        // answered question is the first topic the server returns.
        LocalRun.await(() -> {
            JSONObject t = NewGen.synced().getJSONArray("topics").getJSONObject(0);
            return t.getInt("id") == shown.getId() && t.optBoolean("is_done") && t.optBoolean("is_right") && t.optBoolean("is_collect");
        });

        // The calendar: a Monday-first grid of this month (December 2026), with the marks of the question.
        q.findViewById(R.id.calendarClick).performClick();
        // The calendar is started for a result, so its intent is captured and the activity is
        // built from it, which lets the result be routed back later.
        Intent asked = shadowOf(q).getNextStartedActivityForResult().intent;
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked).setup().get();
        final List<CheckableLayout> cells = new ArrayList<>();
        cells(calendar.mCalendarCard, cells);
        // Six rows of seven cells.
        assertEquals(42, cells.size());
        assertEquals(new DateFormatSymbols().getShortWeekdays()[Calendar.MONDAY],
                ((TextView) calendar.findViewById(R.id.cardDay1)).getText().toString());
        // Each cell's tag holds the CardGridItem for its day.
        CardGridItem first = (CardGridItem) cells.get(0).getTag(), second = (CardGridItem) cells.get(1).getTag();
        assertEquals(30, (int) first.getDayOfMonth()); // 1 December 2026 is a Tuesday: one day of November leads
        assertFalse(first.isEnabled());
        assertEquals(1, (int) second.getDayOfMonth());
        assertEquals(View.GONE, cells.get(35).getVisibility()); // 1 + 31 + 3 cells, the sixth row unused
        // With exactly one leading cell, the cell at index d holds day d, so the day part of the
        // date (character 8 onward of a year-month-day string) indexes straight into the list; a
        // date ending in 05 picks cells.get(5).
        final CheckableLayout day = cells.get(Integer.parseInt(shown.getDate().substring(8)));
        LocalRun.await(() -> day.findViewById(R.id.calendar_item_collect).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, day.findViewById(R.id.calendar_item_correctness).getVisibility());
        assertEquals(View.VISIBLE, day.findViewById(R.id.calendar_item_bookmark).getVisibility());

        QuestionM last = q.questionMList.get(5);
        // Tapping the date text finishes the calendar; its result intent is handed back with
        // request code 10, and the title then shows the last question, so the question screen
        // loads the question of the chosen day.
        cells.get(Integer.parseInt(last.getDate().substring(8))).getTvDate().performClick();
        assertTrue(calendar.isFinishing());
        shadowOf(q).receiveResult(asked, 10, shadowOf(calendar).getResultIntent());
        assertEquals(last.getName(), title(q));
    }
}
