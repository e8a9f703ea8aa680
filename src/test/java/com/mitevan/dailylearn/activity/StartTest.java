/*
 * Runs the splash screen and checks where it sends the user: project choice on a first launch, or
 * the drawer on later launches. The drawer opens on the fragment named by the "homePage" setting
 * or by a "Switch" extra. Each test starts the server without logging in and writes its launch
 * state straight into the "dailylearn_store" preferences that the screens read. Push extras on the
 * splash intent take the user to the screen or tab they name.
 */
package com.mitevan.dailylearn.activity;

import static com.mitevan.lib_basic.LocalRun.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.fragment.CourseFragment;
import com.mitevan.dailylearn.fragment.DailyQuestionFragment;
import com.mitevan.dailylearn.fragment.InterviewFragment;
import com.mitevan.dailylearn.fragment.StudyPlanFragment;
import com.mitevan.dailylearn.service.LocationService;
import com.mitevan.lib_basic.LocalRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: splash, project choice on a first launch, then the drawer on the tab the settings name. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The "dailylearn_store" preferences that the splash and drawer read; tests set launch state
     * here directly.
     */
    SharedPreferences store;

    @Before
    public void setUp() throws Exception {
        // No login here; these launches run as a user who isn't logged in.
        LocalRun.start();
        store = RuntimeEnvironment.getApplication().getSharedPreferences("dailylearn_store", 0);
    }

    static MainDrawerActivity drawer(Intent intent) {
        return Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchChoosesInterviewProjectThenOpensDrawer() throws Exception {
        // With no stored project name, the splash starts project choice.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent choose = started(splash.get());
        assertEquals(ProjectChooseActivity.class.getName(), choose.getComponent().getClassName());

        ProjectChooseActivity projects = Robolectric.buildActivity(ProjectChooseActivity.class, choose).setup().get();
        ((ListView) projects.findViewById(R.id.lv)).performItemClick(null, 0, 0); // "面试"
        Intent second = shadowOf(projects).getNextStartedActivity();
        assertEquals(ProjectChooseActivity2.class.getName(), second.getComponent().getClassName());
        ProjectChooseActivity2 interview = Robolectric.buildActivity(ProjectChooseActivity2.class, second).setup().get();
        ((ListView) interview.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        assertFalse(store.getString("name", "").isEmpty());

        // back on the splash, its onStart now takes the config path and opens the drawer
        splash.pause().stop().restart().resume();
        Intent main = started(splash.get());
        assertEquals(MainDrawerActivity.class.getName(), main.getComponent().getClassName());
        // The config path filled the history cache before the drawer starts.
        assertTrue(DailyLearnApp.historyCache.length() > 0);
        MainDrawerActivity drawer = drawer(main);
        assertTrue(drawer.targetFragment instanceof DailyQuestionFragment);
        // The first drawer on this launch also starts the user guide.
        assertEquals(UserGuideActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());

        // a written exam is saved by the first list itself
        ProjectChooseActivity written = Robolectric.buildActivity(ProjectChooseActivity.class, choose).setup().get();
        ((ListView) written.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        assertTrue(written.isFinishing());
        assertEquals("国家公务员考试", store.getString("name", ""));
    }

    @Test
    public void laterLaunchOpensDrawerOnTheHomePageSetting() throws Exception {
        // Stored launch state: not a first launch, a home page of "上岸计划", and the plan set up.
        store.edit().putString("name", "国家公务员考试").putInt("isFirstTime", 0).putString("homePage", "上岸计划")
                .putBoolean("finishPlanInit", true).putBoolean("interviewOpened", true).commit();
        // not logged in, so the plan isn't loaded: the splash still goes on to the drawer
        Intent main = started(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainDrawerActivity.class.getName(), main.getComponent().getClassName());
        MainDrawerActivity drawer = drawer(main);
        assertTrue(drawer.targetFragment instanceof StudyPlanFragment);
        // The plan tab is marked selected, and the app holds this drawer as its main drawer.
        assertEquals(drawer.studyPlanTab, drawer.selectedTab);
        assertTrue(DailyLearnApp.mainDrawerActivity == drawer);
        // The drawer also starts the location service.
        assertEquals(LocationService.class.getName(), shadowOf(drawer).getNextStartedService().getComponent().getClassName());

        // Each homePage value picks the drawer's fragment, while a "CourseCenter" Switch extra
        // opens the course centre with its own title.
        store.edit().putString("homePage", "每日一面").commit();
        assertTrue(drawer(new Intent()).targetFragment instanceof InterviewFragment);
        store.edit().putString("homePage", "每日一题").commit();
        assertTrue(drawer(new Intent()).targetFragment instanceof DailyQuestionFragment);
        MainDrawerActivity course = drawer(new Intent().putExtra("Switch", "CourseCenter"));
        assertTrue(course.targetFragment instanceof CourseFragment);
        assertEquals("课程中心", course.getSupportActionBar().getTitle());
    }

    @Test
    public void userWithoutIdGetsTheDrawerOnceWhateverTheServerKnows() throws Exception {
        // The two stored emails lead to the same result: one drawer start.
        for (String email : new String[]{"gone@mail.example", "essay@mail.example"}) {
            store.edit().putString("name", "国家公务员考试").putInt("isFirstTime", 0).putString("userEmail", email).commit();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(MainDrawerActivity.class.getName(), started(splash).getComponent().getClassName());
            // Waits 1.5 s by polling the clock, then checks that the splash started nothing after
            // the drawer.
            long end = System.currentTimeMillis() + 1500;
            LocalRun.await(() -> System.currentTimeMillis() > end);
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void pushesNameTheirScreenOrTab() throws Exception {
        store.edit().putString("name", "国家公务员考试").putInt("isFirstTime", 0).putBoolean("finishPlanInit", true).commit();
        // A Parse push on channel "ZBK_42" opens the live course screen with the id after "ZBK_",
        // here "42".
        SplashActivity live = Robolectric.buildActivity(SplashActivity.class, new Intent()
                .putExtra("com.parse.Data", "{}").putExtra("com.parse.Channel", "ZBK_42")).setup().get();
        Intent zhiboke = shadowOf(live).getNextStartedActivity();
        assertEquals("com.mitevan.dailylearn.activity.ZhibokeActivity", zhiboke.getComponent().getClassName());
        assertEquals("42", zhiboke.getStringExtra("zhiboke_id"));

        // A LOCALPUSH intent hands its Switch extra to the drawer, which then opens on the plan
        // tab.
        Intent main = started(Robolectric.buildActivity(SplashActivity.class, new Intent("com.mitevan.dailylearn.LOCALPUSH")
                .putExtra("Switch", "studyPlan")).setup().get());
        assertEquals("studyPlan", main.getStringExtra("Switch"));
        assertTrue(drawer(main).targetFragment instanceof StudyPlanFragment);
    }
}
