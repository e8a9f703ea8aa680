/*
 * Opens each tab of MainDrawerActivity under Robolectric against the local server and checks that
 * it loads content and starts the right screens. setUp logs in through PlanSetupTest.login, seeds
 * preferences for a finished plan, resets the history, tab and daily caches, and builds a fresh
 * drawer for each test. open() clicks a tab, waits until the fragment's list or pager has items
 * and checks that the tab became selected. next() drains the main looper and returns the class of
 * the next started activity. Several tests call requestCompleted directly with a tag to inject
 * responses. Others point ServerSetting.PROPERTY at a failing path and read private paging fields
 * by reflection.
 */
package com.mitevan.dailylearn.activity;

import static com.mitevan.dailylearn.activity.PlanSetupTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.fragment.ExamInfoFragment;
import com.mitevan.dailylearn.fragment.InterviewFragment;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.volley.ServerSetting;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer's tabs against the local server: each loads its content and opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTabsTest {

    /**
     * Built anew in setUp for each test, after the preferences and caches it starts from are in
     * place.
     */
    MainDrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        PlanSetupTest.login();
        // Marks the plan as set up, with an exam name and a date far ahead, so the plan-dependent
        // tabs open their content rather than leading into login.
        DailyLearnApp.storePrefs.edit().putInt("isFirstTime", 0).putBoolean("finishPlanInit", true)
                .putBoolean("isFirst", false).putString("name", "国家公务员考试").putString("date", "2099-01-01").commit();
        // The caches get known values before the drawer is built: an empty history, tab 0, and a
        // dailyCache holding one recommended app.
        DailyLearnApp.historyCache = new JSONArray();
        DailyLearnApp.currentTab = 0;
        DailyLearnApp.dailyCache = new JSONObject().put("app-recommend", new JSONArray().put(new JSONObject().put("name", "app")));
        drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
    }

    /** Shows the tab and returns its fragment's view once the view under id has content. */
    View open(TextView tab, final int id) throws Exception {
        tab.performClick();
        final Fragment fragment = drawer.targetFragment;
        // Returns false while the fragment has no view yet, so the wait goes on. A list counts
        // once it has rows, and a pager once its adapter has pages.
        LocalRun.await(() -> {
            View v = fragment.getView() == null ? null : fragment.getView().findViewById(id);
            return v instanceof AdapterView ? ((AdapterView<?>) v).getCount() > 0
                    : v instanceof ViewPager && ((ViewPager) v).getAdapter() != null && ((ViewPager) v).getAdapter().getCount() > 0;
        });
        assertEquals(tab, drawer.selectedTab);
        return fragment.getView();
    }

    String next() {
        shadowOf(Looper.getMainLooper()).idle();
        // The idle runs posted work first. getNextStartedActivity then removes the intent it
        // returns, so successive calls see successive screens.
        return shadowOf(drawer).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void alertsAndLiveCoursesFromTheStartRequests() throws Exception {
        // An enabled interview alert under the zhibokeAlert tag raises a dialog. Confirming it
        // starts the guide, because the interview has not been opened yet.
        drawer.requestCompleted(new JSONObject().put("latest", new JSONObject().put("interview", new JSONObject()
                .put("enable", "1").put("timestamp", 9000000000000L).put("title", "每日一面上线").put("iosMessage", "m")
                .put("confirmText", "去看看").put("cancelText", "不了"))), "zhibokeAlert");
        LocalRun.confirm();
        Intent guide = shadowOf(drawer).getNextStartedActivity(); // not bought: the tab sells it first
        assertEquals(InterviewGuideActivity.class.getName(), guide.getComponent().getClassName());
        DailyLearnApp.storePrefs.edit().putBoolean("interviewOpened", true).commit(); // as a purchase does
        // RESULT_OK from the guide switches the drawer to the interview tab and stores the alert's
        // timestamp.
        shadowOf(drawer).receiveResult(guide, android.app.Activity.RESULT_OK, null);
        assertEquals(drawer.interviewTab, drawer.selectedTab);
        assertEquals(9000000000000L, DailyLearnApp.storePrefs.getLong("interviewAlertTimestamp", 0));

        // One live course under the ScanCodeEntry tag shows a badge of 1, and opening the course
        // tab hides it.
        drawer.requestCompleted(new JSONArray().put(new JSONObject().put("zhiboke_id", "42")), "ScanCodeEntry");
        assertEquals(1, DailyLearnApp.liveCourseList.length());
        assertEquals("1", ((TextView) drawer.findViewById(R.id.drawer_coursecenter_num)).getText().toString());
        drawer.courseTab.performClick();
        assertEquals(View.GONE, drawer.findViewById(R.id.drawer_coursecenter_num).getVisibility());

        DailyLearnApp.storePrefs.edit().putBoolean("showZBKBanner", false).commit(); // the seed's banner was shown at start
        drawer.requestCompleted(new JSONObject().put("latest", new JSONObject().put("zbk_tuiguang", new JSONObject()
                .put("id", "7").put("image", "http://cdn.example/zbk_banner"))), "zhibokeAlert"); // a banner without extension
        assertEquals("zbk_banner", drawer.liveAdId);
    }

    /** Recreated, as on a rotation, the drawer shows its tab once, not over the restored fragment. */
    @Test
    public void recreatedDrawerShowsOneTab() throws Exception {
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate and an idle, content_frame must hold exactly one child.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.content_frame)).getChildCount());
    }

    @Test
    public void dailyPagerLoadsNextPageAndGoesBackToPageOne() throws Exception {
        final ViewPager pager = (ViewPager) open(drawer.homeTab, R.id.vp).findViewById(R.id.vp);
        assertEquals(1, DailyLearnApp.currentTab);
        // Moving to the last page makes the fragment load the next page. The wait on currentTab
        // reaching 2 marks its arrival.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        LocalRun.await(() -> DailyLearnApp.currentTab == 2);
        assertEquals("101", DailyLearnApp.historyCache.getJSONObject(5).getString("id")); // page 2 appended
        // The go-home menu item returns to page 1. The pager then shows every cached history
        // entry, so its count equals the cache length.
        drawer.dailyFragment.onOptionsItemSelected(new RoboMenuItem().setTitle("回到首页"));
        LocalRun.await(() -> DailyLearnApp.currentTab == 1);
        assertEquals(DailyLearnApp.historyCache.length(), pager.getAdapter().getCount());
        // The drawer's own menu handles the scan entry by title and starts ScanCodeEntryActivity.
        assertTrue(drawer.onOptionsItemSelected(new RoboMenuItem().setTitle("顶级扫码入口")));
        assertEquals(ScanCodeEntryActivity.class.getName(), next());
    }

    @Test
    public void studyPlanListsTasksThatOpenTheirScreens() throws Exception {
        // The plan is requested from the server first, for the uid the login stored, so the tab
        // has tasks to list.
        LocalRun.http("/daily.edu.studyapp.example/api/post.php?action=getPlan&exam_id=1&timesperday=2&uid="
                + DailyLearnApp.storePrefs.getString("unique_user_id", ""), null); // the user's plan
        ExpandableListView plan = (ExpandableListView) open(drawer.studyPlanTab, R.id.list_plan).findViewById(R.id.list_plan);
        assertTrue(plan.isGroupExpanded(0));
        // In the first group, child 0 opens DetailActivity and child 1 opens StudyPointActivity.
        plan.getExpandableListAdapter().getChildView(0, 0, false, null, plan).performClick();
        assertEquals(DetailActivity.class.getName(), next());
        plan.getExpandableListAdapter().getChildView(0, 1, false, null, plan).performClick();
        assertEquals(StudyPointActivity.class.getName(), next());
    }

    @Test
    public void interviewPagerShowsTheQuestions() throws Exception {
        // With interviewOpened set, the tab shows its pager rather than starting the guide as in
        // the alert test.
        DailyLearnApp.storePrefs.edit().putBoolean("interviewOpened", true).commit();
        View page = open(drawer.interviewTab, R.id.viewpager);
        assertTrue(drawer.interviewFragment == drawer.targetFragment);
        assertTrue(((TextView) page.findViewById(R.id.interview_subject)).getText().length() > 0);
        // a recorded answer is submitted: it goes up to the file host
        String uid = DailyLearnApp.storePrefs.getString("unique_user_id", "");
        java.io.File[] qs = new java.io.File(drawer.getFilesDir(), "interview").listFiles();
        // Each question folder gets a one-byte file at uid/questionName.amr, so submit has a
        // recording to send.
        for (java.io.File q : qs) {
            new java.io.FileOutputStream(new java.io.File(q, uid + "/" + q.getName() + ".amr")).write(1);
        }
        page.findViewById(R.id.interview_submit).performClick();
        LocalRun.confirm();
        // Passes once any question's zip is stored under the path built from the uid and the
        // question folder name.
        LocalRun.await(() -> java.util.Arrays.stream(qs).anyMatch(q -> localserver.LocalServer.storedFile(
                "dl.cdn.studyapp.example/interview/user_answer/" + uid + "/" + q.getName() + "/" + q.getName() + ".zip") != null));
    }

    @Test
    public void courseCentreFiltersByCategory() throws Exception {
        final View course = open(drawer.courseTab, R.id.course_listview);
        // The left button opens a popup of categories. Row 1's text is read before the tap so the
        // label can be compared after it.
        course.findViewById(R.id.course_rl_left).performClick();
        ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.course_button_lv);
        String category = ((TextView) categories.getAdapter().getView(1, null, categories)
                .findViewById(R.id.course_button_tv)).getText().toString();
        tap(categories, 1);
        assertEquals(category, ((TextView) course.findViewById(R.id.course_textview_left)).getText().toString());
        final ListView list = (ListView) course.findViewById(R.id.course_listview);
        // Either outcome means the filtered request came back: rows in the list, or the empty view
        // shown.
        LocalRun.await(() -> list.getCount() > 0 || course.findViewById(R.id.course_null).getVisibility() == View.VISIBLE);
    }

    @Test
    public void mineSwitchesItsThreeLists() throws Exception {
        drawer.mineTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = drawer.targetFragment.getView();
        ViewPager pager = (ViewPager) mine.findViewById(R.id.vPager);
        mine.findViewById(R.id.mine_btnDaily).performClick();
        // The daily button shows pager page 1 and the real-exam button shows page 2.
        assertEquals(1, pager.getCurrentItem());
        mine.findViewById(R.id.mine_btnZhenti).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    static ListView mineDaily(MainDrawerActivity d) {
        d.mineTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the mine tab and returns the list inside the pager's second child. The wrong-note
        // test uses it both before and after logout.
        return (ListView) ((ViewPager) d.targetFragment.getView().findViewById(R.id.vPager)).getChildAt(1).findViewById(R.id.lvStore);
    }

    @Test
    public void wrongNoteListedInMineUntilLogout() throws Exception {
        // The question's answer is A and the second option is clicked, so this is a wrong answer
        // to a note with id 77.
        DetailActivity note = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("dictionary", new JSONObject()
                .put("id", "77").put("name", "笔记").put("date", "2026-01-02").put("topic", new JSONObject()
                .put("options", new JSONArray().put("甲").put("乙")).put("answer", "A")).toString())).setup().get();
        ((ViewGroup) note.findViewById(R.id.note_options)).getChildAt(1).performClick();
        // Row 0 of mine's daily list opens the note just answered, with id 77 in its extra.
        tap(mineDaily(drawer), 0);
        Intent detail = shadowOf(drawer).getNextStartedActivity();
        assertEquals("77", new JSONObject(detail.getStringExtra("dictionary")).getString("id"));

        drawer.onOptionsItemSelected(new RoboMenuItem(R.id.drawer_menu_logout));
        // Logout starts a new drawer. It is built from that started intent, and its menu, list and
        // plan tab are checked logged out.
        MainDrawerActivity fresh = Robolectric.buildActivity(MainDrawerActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        RoboMenu menu = new RoboMenu();
        fresh.onCreateOptionsMenu(menu);
        assertEquals("登录", menu.findItem(R.id.drawer_menu_login).getTitle());
        assertEquals(View.GONE, mineDaily(fresh).getVisibility());
        fresh.studyPlanTab.performClick(); // no plan any more: login leads to its set-up
        assertEquals("studyplan", shadowOf(fresh).getNextStartedActivity().getStringExtra("action"));
    }

    @Test
    public void discoveryOpensTheTappedNote() throws Exception {
        View discovery = open(drawer.discoveryTab, R.id.listview);
        // The second button switches to the full list, whose first load must bring more than two
        // rows.
        discovery.findViewById(R.id.button_two).performClick();
        final ListView all = (ListView) discovery.findViewById(R.id.loadMoreListView);
        LocalRun.await(() -> all.getAdapter() != null && all.getAdapter().getCount() > 2);
        // a next page with an entry without a name: it gets no row, and the row after it opens its own note
        ((com.mitevan.dailylearn.network.ResponseListener) drawer.targetFragment).requestCompleted(new JSONArray()
                .put(new JSONObject().put("id", "900")).put(new JSONObject().put("id", "901").put("name", "末条")), "categoryQlist");
        shadowOf(Looper.getMainLooper()).idle();
        // With the nameless entry adding no row, count minus 2 is the named entry's row, and it
        // must open note 901.
        tap(all, all.getCount() - 2);
        Intent detail = shadowOf(drawer).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("901", new JSONObject(detail.getStringExtra("dictionary")).getString("id"));
    }

    @Test
    public void newsAndHotSpotsPageAndOpen() throws Exception {
        final ListView news = (ListView) open(drawer.examInfoTab, R.id.XListView).findViewById(R.id.XListView);
        final int firstPage = news.getCount();
        ExamInfoFragment examInfo = (ExamInfoFragment) drawer.targetFragment;
        // onLoadMore and then a one-item newsList response must grow the list by exactly one.
        examInfo.onLoadMore();
        examInfo.requestCompleted(new JSONArray().put(new JSONObject().put("id", "9").put("title", "t")), "newsList");
        assertEquals(firstPage + 1, news.getCount()); // the appended page reached the list
        // Position 0 is the header view, as the header time lookup below shows, so position 1 is
        // the first news row.
        tap(news, 1);
        assertEquals(WebPageActivity.class.getName(), next());

        ListView hot = (ListView) open(drawer.hotSpotTab, R.id.XListView).findViewById(R.id.XListView);
        tap(hot, 1);
        assertEquals(NewsDetailActivity.class.getName(), next());
    }

    /** A next page that fails or comes back empty stops the indicators and is asked for again. */
    @Test
    public void newsAndHotSpotsAskAgainForAFailedOrEmptyPage() throws Exception {
        for (TextView tab : new TextView[]{drawer.examInfoTab, drawer.hotSpotTab}) {
            ListView list = (ListView) open(tab, R.id.XListView).findViewById(R.id.XListView);
            // The private page field is read by reflection, since a failed or empty next page
            // should leave it at 1.
            Field page = drawer.targetFragment.getClass().getDeclaredField("page");
            page.setAccessible(true);
            // The header's time text is cleared before each load, and its return signals that the
            // indicators were stopped.
            TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_time);
            // Ends on the working server, so later tests are not left pointing at the failing
            // path.
            for (String server : new String[]{LocalRun.server + "/down", LocalRun.server}) { // an error, then the seed's end
                System.setProperty(ServerSetting.PROPERTY, server);
                time.setText("");
                ((XListView.IXListViewListener) drawer.targetFragment).onLoadMore();
                LocalRun.await(() -> time.length() > 0);
                // The page stays 1 after both the failure and the empty page, so the next
                // onLoadMore asks for the same page again.
                assertEquals(1, page.getInt(drawer.targetFragment));
            }
        }
    }

    /** A next interview page that fails is asked for again at the next arrival at the end. */
    @Test
    public void interviewPagerAsksAgainForAFailedPage() throws Exception {
        DailyLearnApp.storePrefs.edit().putBoolean("interviewOpened", true).commit();
        ViewPager pager = (ViewPager) open(drawer.interviewTab, R.id.viewpager).findViewById(R.id.viewpager);
        Field pages = InterviewFragment.class.getDeclaredField("mPageCount");
        pages.setAccessible(true);
        System.setProperty(ServerSetting.PROPERTY, LocalRun.server + "/down");
        // Reaching the last page raises the page count to 2 at once. The failed request brings it
        // back to 1, which the wait below checks.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(2, pages.getInt(drawer.interviewFragment));
        LocalRun.await(() -> pages.getInt(drawer.interviewFragment) == 1);
        // Restores the working server for the tests that follow.
        System.setProperty(ServerSetting.PROPERTY, LocalRun.server);
    }

    /** An answered question that nobody else has answered still plays its standard answer. */
    @Test
    public void answeredInterviewWithoutOtherAnswersKeepsTheStandardAnswer() throws Exception {
        DailyLearnApp.storePrefs.edit().putBoolean("interviewOpened", true).commit();
        View page = open(drawer.interviewTab, R.id.viewpager);
        // The first page is fetched directly, then every question is marked as answered by this
        // user with no other answers and fed back through requestCompleted.
        JSONArray questions = new JSONArray(LocalRun.http("/daily.edu.studyapp.example/api/?type=interview&page=1&uid="
                + DailyLearnApp.storePrefs.getString("unique_user_id", ""), null));
        for (int i = 0; i < questions.length(); i++) {
            questions.getJSONObject(i).put("answers", new JSONArray()).put("apply", true).put("myanswer", new JSONObject()
                    .put("uid", DailyLearnApp.storePrefs.getString("unique_user_id", "")).put("duration", "40"));
        }
        ((InterviewFragment) drawer.interviewFragment).requestCompleted(questions, "interview");
        shadowOf(Looper.getMainLooper()).idle();
        // The standard-answer voice view must still have a click listener after that response.
        assertTrue(page.findViewById(R.id.interview_rightanswer_voice).hasOnClickListeners());
    }

    @Test
    public void essayListOpensAnEssay() throws Exception {
        ExpandableListView essays = (ExpandableListView) open(drawer.shenlunTab, R.id.list_plan).findViewById(R.id.list_plan);
        // The last group's first essay must open an activity in the same package whose class name
        // starts with Shenlun.
        int group = essays.getExpandableListAdapter().getGroupCount() - 1;
        essays.getExpandableListAdapter().getChildView(group, 0, false, null, essays).performClick();
        assertTrue(next().startsWith(ShenlunQuestionActivity.class.getPackage().getName() + ".Shenlun"));
    }

    @Test
    public void settingsRowsChooseHomePageAndOpenScreens() throws Exception {
        ListView rows = (ListView) open(drawer.settingTab, R.id.settingsList).findViewById(R.id.settingsList);
        tap(rows, 0);
        // Row 0 opens a dialog whose item 1 stores the plan page as the home page.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("上岸计划", DailyLearnApp.storePrefs.getString("homePage", ""));
        tap(rows, 1);
        assertEquals(FreqQActivity.class.getName(), next());
        tap(rows, 3);
        assertEquals(AboutUsActivity.class.getName(), next());
        tap(rows, 4);
        assertEquals(AppRecommendActivity.class.getName(), next());
        // The email is stored just before row 6 is tapped, because that row copies it to the
        // clipboard.
        DailyLearnApp.storePrefs.edit().putString("userEmail", "u@mail.example").commit();
        tap(rows, 6);
        ClipboardManager clip = (ClipboardManager) drawer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("u@mail.example", clip.getText().toString());
        tap(rows, 7);
        assertEquals(MyCouponsActivity.class.getName(), next());
    }
}
