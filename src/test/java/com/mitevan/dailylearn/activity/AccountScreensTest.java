/*
 * Drives the login, registration, password recovery, password change, about, FAQ and
 * app-recommendation screens under Robolectric against the local server, which setUp starts before
 * each test. Each test gets a fresh address from System.nanoTime, so its registration never meets
 * an account left by another test. Most tests first register through the login screen and then
 * clear isLogin, so a later submit really logs in. submit waits on either the screen finishing or
 * a toast appearing. After a sign-up, afterTimer sleeps past the screen's timer and drains the
 * main looper so the follow-up work has run before the assertions.
 */
package com.mitevan.dailylearn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.wbapi.WBShareActivity;
import com.mitevan.dailylearn.fragment.CourseFragment;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.lib_basic.LocalRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer generation's login, registration, password, help and about screens against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The same refusal text is expected for a wrong password and for a malformed address.
     */
    static final String WRONG = "账户名或登录密码不正确，请重新输入。";
    /**
     * Set per test in setUp; tests change it before calling submit, because submit always types
     * this field.
     */
    String email;

    @Before
    public void setUp() throws Exception {
        LocalRun.start();
        // The app's three static preference fields are assigned before any activity is built, so
        // the screens and the assertions read the same Robolectric-backed preferences.
        DailyLearnApp.storePrefs = RuntimeEnvironment.getApplication().getSharedPreferences("dailylearn_store", 0);
        DailyLearnApp.userPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("today_plan", 0);
        DailyLearnApp.cachePrefs = RuntimeEnvironment.getApplication().getSharedPreferences("errorq", 0);
        email = "a" + System.nanoTime() + "@mail.example";
    }

    @After
    public void tearDown() {
        DateUtils.dismissProgress(); // a finished login screen leaves its progress dialog to onPause
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass fills in the component, so callers can pass a bare Intent or a copy of one the
        // drawer started. setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static Intent action(String action) {
        // A null action means no extra at all, not an empty one.
        return action == null ? new Intent() : new Intent().putExtra("action", action);
    }

    /** Types the account and taps login (or register), then waits for the screen to close or to tell why not. */
    LoginActivity submit(Intent intent, String password, int button) throws Exception {
        final LoginActivity login = start(LoginActivity.class, intent);
        LocalRun.type(login, R.id.email, email);
        LocalRun.type(login, R.id.password, password);
        // Resetting before the click means the wait below ends only on this attempt's toast, not
        // on one left by an earlier attempt.
        ShadowToast.reset();
        login.findViewById(button).performClick();
        // Either outcome ends the wait: a finishing screen on success, or a toast explaining the
        // refusal.
        LocalRun.await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        if (button == R.id.signup) {
            afterTimer(); // the screen goes on from a timer thread a second after "注册成功！"
        }
        return login;
    }

    static void afterTimer() throws Exception {
        // 1500 ms outlasts the one-second timer. idle() then runs whatever the timer posted to the
        // main looper.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers through the login screen's own button, then logs out. */
    void register() throws Exception {
        submit(action(null), "secret1", R.id.signup);
        // The account stays on the server, but the local flag is cleared so the next login really
        // goes through the server.
        DailyLearnApp.storePrefs.edit().putBoolean("isLogin", false).commit();
    }

    @Test
    public void eachActionReturnsItsResultCode() throws Exception {
        register();
        String[] actions = {"login", "zhibokePay", "interview", "course"};
        // Codes pair with the actions by index, so "zhibokePay" must finish with result code 11
        // and "course" with RESULT_CANCELED.
        int[] codes = {2, 11, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        for (int i = 0; i < actions.length; i++) {
            LoginActivity login = submit(action(actions[i]), "secret1", R.id.login);
            assertTrue(login.isFinishing());
            assertEquals(actions[i], codes[i], shadowOf(login).getResultCode());
        }
        LoginActivity back = start(LoginActivity.class, action("login"));
        // Backing out is checked apart from the loop: it finishes with result code 1 and a result
        // extra of 1, not the action's own code.
        back.onBackPressed();
        assertEquals(1, shadowOf(back).getResultCode());
        assertEquals(1, shadowOf(back).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void wrongPasswordOrAddressIsRefused() throws Exception {
        register();
        // With a wrong password the screen shows the refusal and stays open.
        LoginActivity login = submit(action(null), "wrong99", R.id.login);
        assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        email = "not-an-address";
        // A malformed address gets the same message, and the login flag is never set by either
        // attempt.
        submit(action(null), "secret1", R.id.login);
        assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
        assertFalse(DailyLearnApp.storePrefs.getBoolean("isLogin", false));
    }

    @Test
    public void socialButtonsComeBackCancelled() throws Exception {
        LoginActivity login = start(LoginActivity.class, action(null));
        // Under Robolectric each social login comes back cancelled and shows the same toast. The
        // toast is reset between buttons, so the second check is not satisfied by the first toast.
        login.findViewById(R.id.login_weibo).performClick();
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        login.findViewById(R.id.login_renren).performClick();
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_weixin).performClick(); // no WeChat on this device: nothing is sent
        assertFalse(login.isFinishing());
        assertFalse(DailyLearnApp.storePrefs.getBoolean("isLogin", false));
        assertFalse(start(WBShareActivity.class, new Intent()).isFinishing()); // the Weibo share callback screen
    }

    MainDrawerActivity drawer() throws Exception {
        // Two first-run preferences are set and dailyCache is filled from the server's conf
        // response before the drawer is built.
        DailyLearnApp.storePrefs.edit().putInt("isFirstTime", 0).putBoolean("isFirst", false).commit();
        DailyLearnApp.dailyCache = new JSONObject(LocalRun.http("/daily.edu.studyapp.example/api/?type=conf", null));
        return Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
    }

    @Test
    public void loginFromTheCourseTabReloadsIt() throws Exception {
        register();
        MainDrawerActivity drawer = drawer();
        drawer.courseTab.performClick();
        // Draining the looper commits the tab's fragment transaction, so targetFragment is the
        // course fragment when read.
        shadowOf(Looper.getMainLooper()).idle();
        CourseFragment course = (CourseFragment) drawer.targetFragment;
        course.onOptionsItemSelected(new RoboMenuItem().setTitle("登录"));
        // The for-result intent is kept, so receiveResult below can route the login's answer back
        // under the same request. submit gets a copy because it calls setClass on the intent it is
        // given.
        Intent asked = shadowOf(drawer).getNextStartedActivityForResult().intent;
        LoginActivity login = submit(new Intent(asked), "secret1", R.id.login);
        // Hands the login screen's result code and intent to the drawer, as the framework would on
        // return.
        shadowOf(drawer).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(DailyLearnApp.storePrefs.getBoolean("isLogin", false));
        assertNull(((ListView) course.getView().findViewById(R.id.course_listview)).getOnItemClickListener()); // reloading
    }

    @Test
    public void loginFromMineThenSyncs() throws Exception {
        register();
        MainDrawerActivity drawer = drawer();
        drawer.mineTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drawer.targetFragment.getView().findViewById(R.id.mine_sync).performClick();
        // Sync while logged out opens login with no action extra.
        Intent asked = shadowOf(drawer).getNextStartedActivity();
        assertFalse(asked.hasExtra("action"));
        assertTrue(submit(new Intent(asked), "secret1", R.id.login).isFinishing());
        drawer.targetFragment.getView().findViewById(R.id.mine_sync).performClick();
        assertNull(shadowOf(drawer).getNextStartedActivity()); // logged in: syncs instead
        final AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        // The sync dialog closing shows the server answered.
        LocalRun.await(() -> !sync.isShowing()); // the sync came back
    }

    @Test
    public void registeringGoesOnToTheExamChoice() throws Exception {
        MainDrawerActivity drawer = drawer();
        drawer.studyPlanTab.performClick(); // no plan yet: the tab leads into login
        // Sign-up started from the study-plan tab goes on to ChooseExamActivity once the timer has
        // run.
        LoginActivity login = submit(shadowOf(drawer).getNextStartedActivity(), "secret1", R.id.signup);
        assertEquals(ChooseExamActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // the sign-up screen encrypts as the login screen does, so its password logs in
        email = "b" + email;
        // Prefixing the address gives a second account that the first registration has not used.
        final SignupActivity signup = start(SignupActivity.class, action("studyplan"));
        LocalRun.type(signup, R.id.email, email);
        LocalRun.type(signup, R.id.password, "secret2");
        LocalRun.type(signup, R.id.confirm, "secret2");
        ShadowToast.reset();
        signup.findViewById(R.id.submit).performClick();
        // Any toast ends the wait. afterTimer then lets the screen's delayed step start
        // ChooseExamActivity.
        LocalRun.await(() -> ShadowToast.getLatestToast() != null);
        afterTimer();
        assertEquals(ChooseExamActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        // Logging out and back in with the sign-up password shows the second screen stored a
        // password the login screen accepts.
        DailyLearnApp.storePrefs.edit().putBoolean("isLogin", false).commit();
        assertTrue(submit(action(null), "secret2", R.id.login).isFinishing());
    }

    @Test
    public void passwordMailIsRequestedForValidAddressesOnly() throws Exception {
        register();
        FindPwdActivity find = start(FindPwdActivity.class, new Intent());
        ShadowToast.reset();
        // An address without a dot in its domain is refused on the screen itself.
        LocalRun.type(find, R.id.findpwd_email, "a@b");
        find.findViewById(R.id.findpwd_btn).performClick();
        // The sleep and the idle give any request time to come back. The toast count staying at 1
        // then shows none was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount()); // refused here, nothing was sent
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        LocalRun.type(find, R.id.findpwd_email, email);
        find.findViewById(R.id.findpwd_btn).performClick();
        // Two toasts in all: the earlier refusal and the server's confirmation.
        LocalRun.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("提交成功，请查看您的邮箱", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        register(); // keeps userEmail and userPwd as the change screen needs them
        ChangePwdActivity change = start(ChangePwdActivity.class, new Intent());
        // The wrong old password fails first, so the one successful change is the one with the
        // right old password, and login then needs its new password.
        assertEquals("更改失败！", changePassword(change, "wrong99"));
        assertEquals("更改成功！", changePassword(change, "secret1"));
        assertTrue(submit(action(null), "secret3", R.id.login).isFinishing());
    }

    /**
     * Types the old password and the same new password twice, then returns whichever toast the
     * server's answer produces.
     */
    private static String changePassword(ChangePwdActivity change, String oldPassword) throws Exception {
        LocalRun.type(change, R.id.oldpwd, oldPassword);
        LocalRun.type(change, R.id.password, "secret3");
        LocalRun.type(change, R.id.confirm, "secret3");
        ShadowToast.reset();
        change.findViewById(R.id.submit).performClick();
        LocalRun.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aboutAndFaqShowTheServersTexts() throws Exception {
        final AboutUsActivity about = start(AboutUsActivity.class, new Intent());
        // The title is loaded from the server asynchronously, so the test waits for it before
        // reading the body text.
        LocalRun.await(() -> "关于春节期间更新安排的公告".equals(about.getSupportActionBar().getTitle()));
        assertEquals("春节期间题目照常更新。", ((TextView) about.findViewById(R.id.tvAbout)).getText().toString());
        final FreqQActivity faq = start(FreqQActivity.class, new Intent());
        LocalRun.await(() -> "题目每天什么时候更新？".equals(faq.getSupportActionBar().getTitle()));
    }

    @Test
    public void recommendedAppOpensItsLink() throws Exception {
        // The conf response's app-recommend value is passed as the screen's data extra, just as
        // the drawer's dailyCache holds it.
        String apps = new JSONObject(LocalRun.http("/daily.edu.studyapp.example/api/?type=conf", null)).getString("app-recommend");
        AppRecommendActivity recommend = start(AppRecommendActivity.class, new Intent().putExtra("data", apps));
        ListView list = (ListView) recommend.findViewById(R.id.appList);
        // Clicks list row 0 with a view taken from the adapter. After LocalRun.confirm, the next
        // started activity must be a VIEW intent for that app's link.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        LocalRun.confirm();
        Intent view = shadowOf(recommend).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://daily.edu.service.example/app/interview", view.getDataString());
    }
}
