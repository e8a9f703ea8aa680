/*
 * Robolectric tests of the main screen, run against the local server with a fresh signed-in user
 * set up before each test. One test checks that the interview page shows first. It follows the
 * page's promotion into the web page activity, then switches tabs and checks that the right
 * fragment is visible and that four fragments exist. The other test drives the rating prompt
 * through the market link and then, after a pause and resume, through the free-course claim.
 */
package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.activity.WebViewActivity;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.fragment.DailyInterviewFragment;
import com.mitevan.dailylearn.fragment.HotPoliticFragment;
import com.mitevan.dailylearn.fragment.RecordFragment;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_course.coursecenter.CourseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
    }

    /**
     * Returns the first fragment the manager lists that is not hidden, or null when every one is
     * hidden; the tab checks below treat that fragment as the current tab.
     */
    private Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (!f.isHidden()) return f;
        return null;
    }

    @Test
    public void promotionAndTabsAmongTheNewerFragments() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof DailyInterviewFragment);
        // the interview page carries the promotion; it opens its web page
        LocalRun.await(() -> main.findViewById(R.id.promote) != null && main.findViewById(R.id.promote).isShown());
        main.findViewById(R.id.promote).performClick();
        WebViewActivity web = LocalRun.next(main, WebViewActivity.class);
        // The page address comes from the intent extra; the next line fetches the same path from
        // the local server to confirm that it serves the course page.
        assertEquals("http://daily.edu.service.example/buy/detail.php?courseid=201", web.getIntent().getStringExtra("url"));
        assertTrue(LocalRun.http("/daily.edu.service.example/buy/detail.php?courseid=201", null).contains("<h1>申论高分直播课</h1>"));
        assertEquals("快讯", web.getTitle().toString());
        main.findViewById(R.id.main_tab_hotpolitic).performClick();
        LocalRun.await(() -> shown(main) instanceof HotPoliticFragment);
        main.courseButton.performClick();
        LocalRun.await(() -> shown(main) instanceof CourseFragment);
        main.findViewById(R.id.main_tab_record).performClick();
        LocalRun.await(() -> shown(main) instanceof RecordFragment);
        // One fragment for each tab visited: interview, hot politics, course and record, so tab
        // switches must keep earlier fragments rather than replace them.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    /** The rating prompt: rating in the market, then (signed in) the free course is claimed. */
    @Test
    public void gradePromptThenFreeCourse() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        // The prompt's appearance is detected through the stored course id rather than through a
        // view; the test waits for the value 205.
        LocalRun.await(() -> Globals.sharedPreferences.getInt("course_id", -1) == 205); // the prompt is up
        LocalRun.confirm();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        // Pausing and resuming simulates coming back from the market; only after that is isGrade
        // expected to turn true and a second prompt to be confirmed.
        c.pause().resume();
        LocalRun.await(() -> Globals.sharedPreferences.getBoolean("isGrade", false));
        LocalRun.confirm();
        // The claimed course opens in the web page activity; only the scheme prefix of its address
        // is checked.
        assertTrue(LocalRun.next(main, WebViewActivity.class).getIntent().getStringExtra("url").startsWith("http"));
    }
}
