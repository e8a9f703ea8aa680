/*
 * Checks the course list in CourseFragment. setUp stores a logged-in user 9001 in the login
 * preferences and hosts the fragment in a plain FragmentActivity. commitNow adds it synchronously,
 * so its views exist when a test starts. filter() opens a filter popup, taps a grid item and
 * confirms, and awaitRows() polls until the list adapter holds the expected number of rows. The
 * test narrows by price, opens a course page, and then changes the category.
 */
package com.mitevan.lib_course.coursecenter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_course.CourseWebViewActivity;
import com.mitevan.lib_course.R;
import com.mitevan.lib_course.coursecenter.netdata.CourseM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {

    private FragmentActivity activity;
    private CourseFragment fragment;

    @Before
    public void setUp() throws Exception {
        LocalRun.start();
        // The uid in the course URL checked later comes from this stored user_id.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putBoolean("is_login", true).putString("user_id", "9001").commit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new CourseFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    private void awaitRows(final int rows) throws Exception {
        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the first reply arrives, so both parts are checked.
                return fragment.mLvCourse.getAdapter() != null && fragment.mLvCourse.getAdapter().getCount() == rows;
            }
        });
    }

    /** Opens a filter popup, picks the item at position and confirms. */
    private void filter(View header, int gridId, int position) {
        header.performClick();
        // The popup is registered on the application's shadow, not the activity's, and the latest
        // one is the one just opened.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = (GridView) popup.findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        popup.findViewById(R.id.course_filter_confirm).performClick();
    }

    @Test
    public void filtersByPriceAndCategoryAndOpensACoursePage() throws Exception {
        // Waits for the first load to finish, with either rows or the empty view. Filtering before
        // that could race with the initial reply.
        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() { return fragment.mCourseNull.getVisibility() == View.VISIBLE
                    || fragment.mLvCourse.getAdapter() != null; }
        });
        // Position 3 of the price grid is the 10元-100元 range.
        filter(fragment.mRlPrice, R.id.course_filter_area_ehgv, 3);  // 10元-100元
        awaitRows(1);
        assertEquals("10元-100元", fragment.mTvFilterPrice.getText().toString());

        ListView list = fragment.mLvCourse;
        CourseM course = (CourseM) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(course.getName(), page.getStringExtra("bar_title"));
        assertEquals(course.getId(), page.getIntExtra("course_id", 0));
        // The URL includes both the course id and the logged-in uid 9001 stored in setUp.
        assertTrue(page.getStringExtra("url").contains("/buy/info.php?courseid=" + course.getId() + "&uid=9001"));

        filter(fragment.mRlCategory, R.id.filter_course_ehgv, 1);   // 国考: none in 10元-100元
        // mCurCategory is static, so the chosen category outlives this fragment and this test.
        assertEquals("国考", CourseFragment.mCurCategory);
        assertEquals("国考", fragment.mTvFilterCategory.getText().toString());
    }
}
