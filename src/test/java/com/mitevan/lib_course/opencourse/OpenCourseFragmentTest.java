package com.mitevan.lib_course.opencourse;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_course.opencourse.fragment.OpenCourseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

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
    public void showsTheOpenClassesAndHowManyAreUnrated() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final OpenCourseFragment fragment = new OpenCourseFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.mLvOpencourse.getAdapter() != null
                        && fragment.mTvNumNotice.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(2, fragment.mLvOpencourse.getAdapter().getCount());
        assertEquals("2", fragment.mTvNumNotice.getText().toString());

        fragment.onHiddenChanged(true);
        assertEquals(View.GONE, fragment.mTvNumNotice.getVisibility());
    }
}
