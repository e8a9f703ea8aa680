package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
    }

    private Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (!f.isHidden()) return f;
        return null;
    }

    @Test
    public void tabsSwitchAmongTheNewerFragments() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof DailyInterviewFragment);
        main.findViewById(R.id.main_tab_hotpolitic).performClick();
        LocalRun.await(() -> shown(main) instanceof HotPoliticFragment);
        main.courseButton.performClick();
        LocalRun.await(() -> shown(main) instanceof CourseFragment);
        main.findViewById(R.id.main_tab_record).performClick();
        LocalRun.await(() -> shown(main) instanceof RecordFragment);
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }
}
