/*
 * Checks the open-course tab of MainActivity. A tap on the tab adds OpenCourseFragment, and the
 * fragment loads the class list and the count of unrated classes from the local server. A tap on
 * the count notice opens a rating form, and submitting it lowers the count and clears the class on
 * the server. Switching to the course tab then hides the notice.
 */
package com.mitevan.lib_course.opencourse;

import android.view.View;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_course.opencourse.fragment.OpenCourseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpenCourseFragmentTest {

    @Before
    public void setUp() throws Exception {
        LocalRun.start();
    }

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    @Test
    public void theOpenCourseTabShowsTheOpenClassesAndRatesOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_opencourse).performClick();
        // Runs the tab's fragment transaction now so the fragment can be found.
        main.getSupportFragmentManager().executePendingTransactions();
        // Takes the second fragment of the manager, which relies on the open-course fragment being
        // added after the first tab's.
        final OpenCourseFragment fragment = (OpenCourseFragment) main.getSupportFragmentManager().getFragments().get(1);

        LocalRun.await(() -> fragment.mLvOpencourse.getAdapter() != null && fragment.mTvNumNotice.getVisibility() == View.VISIBLE);
        assertEquals(2, fragment.mLvOpencourse.getAdapter().getCount());
        assertEquals("2", fragment.mTvNumNotice.getText().toString());

        // the notice rates the first unrated class, five stars unless changed
        fragment.mTvNumNotice.performClick();
        main.findViewById(com.mitevan.lib_course.R.id.opencourse_rate_submit).performClick();
        assertEquals("1", fragment.mTvNumNotice.getText().toString());
        // The server is polled over HTTP, because the rating reaches it asynchronously after the
        // count has already dropped.
        LocalRun.await(() -> !LocalRun.http("/api.course.example/course/get_unrated_class", null).contains("\"class_id\":61"));

        main.courseButton.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Leaving the tab hides the notice on the retained fragment.
        assertEquals(View.GONE, fragment.mTvNumNotice.getVisibility());
    }
}
