/*
 * Registers a fresh account and sets up the app's preferences and config for every test, then
 * walks the study-plan chain and checks the quiz rules. The chain goes from choosing an exam,
 * through study time, the placement tip and the quiz, to confirming the plan and opening the
 * drawer. Each step is built from the intent the previous screen started. login and
 * answerAndSubmit are also used by the other test classes. answerAndSubmit selects "A" for each
 * question through the page's JavaScript handler, so every question whose answer isn't "A" counts
 * as a mistake. drain lets late Volley replies reach the main looper before the server stops.
 */
package com.mitevan.dailylearn.activity;

import static com.mitevan.lib_basic.LocalRun.http;
import static com.mitevan.lib_basic.LocalRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.db.ZhentiTopicDao;
import com.mitevan.dailylearn.model.WebViewHandler;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;
import java.util.HashMap;

/** The study-plan set-up chain and the quiz rules, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class PlanSetupTest {

    /** Starts the server, registers a user, logs in and loads the server's config as the splash does. */
    static String login() throws Exception {
        // The server must be running before the register request below.
        LocalRun.start();
        Application app = RuntimeEnvironment.getApplication();
        // The app's static preference fields use the same file names the other tests open
        // directly, so assertions on "dailylearn_store" see what screens write.
        DailyLearnApp.storePrefs = app.getSharedPreferences("dailylearn_store", 0);
        DailyLearnApp.userPrefs = app.getSharedPreferences("today_plan", 0);
        DailyLearnApp.cachePrefs = app.getSharedPreferences("errorq", 0);
        // Empty password and a username made unique with nanoTime, so every call registers a new
        // account.
        String uid = new JSONObject(http("/edu.studyapp.example/api/user.php",
                "action=register&password=&username=s" + System.nanoTime() + "@mail.example")).getString("unique_user_id");
        // Marks the session as logged in under the new uid before any screen reads it.
        DailyLearnApp.storePrefs.edit().putBoolean("isLogin", true).putString("unique_user_id", uid).commit();
        DailyLearnApp.dailyCache = new JSONObject(http("/daily.edu.studyapp.example/api/?type=conf", null));
        return uid;
    }

    static void menu(Activity a, String title) {
        // Screens pick menu actions by title, so a titled RoboMenuItem is enough, e.g. "下一步".
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle(title);
        a.onOptionsItemSelected(item);
    }

    static void tap(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as the id too, so click
        // listeners get a real row view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Answers every question as the page does (A to all), goes to the submit page and submits. */
    static void answerAndSubmit(final MeasureActivity quiz) throws Exception {
        LocalRun.await(() -> quiz.adapter != null);
        WebViewHandler page = quiz.adapter.getJsHandler();
        for (int i = 0; i < quiz.questions.length(); i++) {
            JSONObject q = quiz.questions.getJSONObject(i);
            // Arguments are the question id, the chosen answer "A", the correct answer and the
            // question's index.
            page.selectAnswer(q.getString("id"), "A", q.getString("answer"), String.valueOf(i));
        }
        // The home arrow moves the pager to the submit page, which follows the last question. With
        // 5 questions the current item is 5.
        shadowOf(quiz).clickMenuItem(android.R.id.home);
        assertEquals(quiz.questions.length(), quiz.viewPager.getCurrentItem());
        quiz.viewPager.findViewById(R.id.btn_submit).performClick();
        // Placement quizzes go on to PlanConfermActivity, while other quiz kinds finish with a
        // result; either outcome ends the wait.
        LocalRun.await(() -> quiz.isFinishing() || shadowOf(quiz).peekNextStartedActivity() != null
                && PlanConfermActivity.class.getName().equals(shadowOf(quiz).peekNextStartedActivity().getComponent().getClassName()));
    }

    @Before
    public void setUp() throws Exception {
        login();
    }

    /**
     * Lets the answers still on their way reach the main looper before the test ends: Volley keeps
     * a request to a URL waiting until the one before it is delivered.
     */
    static void drain() throws Exception {
        // Ten rounds of a 30 ms sleep plus a looper idle, about 300 ms in total, before the server
        // stops.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalRun.stop();
    }

    @After
    public void tearDown() throws Exception {
        drain();
    }

    @Test
    public void examChoiceThroughPlacementTestToConfirmedPlan() throws Exception {
        final ChooseExamActivity choose = Robolectric.buildActivity(ChooseExamActivity.class, new Intent()).setup().get();
        LocalRun.await(() -> choose.interviewListView.getAdapter() != null);
        // Choosing the first interview row stores its name and exam id 5 at once.
        tap(choose.interviewListView, 0);
        assertEquals("北京市公务员面试", DailyLearnApp.storePrefs.getString("name", ""));
        assertEquals(5, DailyLearnApp.storePrefs.getInt("exam_id", 0));
        menu(choose, "下一步");

        StudyTimeActivity time = next(choose, StudyTimeActivity.class);
        time.findViewById(R.id.studytime_line3).performClick(); // 2 hours
        menu(time, "下一步");
        // The third line stores study_time 3.
        assertEquals(3, DailyLearnApp.storePrefs.getInt("study_time", 0));

        MeasureTipActivity tip = next(time, MeasureTipActivity.class);
        tip.findViewById(R.id.btn_measuretip).performClick();
        MeasureActivity quiz = next(tip, MeasureActivity.class);
        for (Activity a : new Activity[]{choose, time, tip}) { // the up arrow, an item without a title
            shadowOf(a).clickMenuItem(android.R.id.home);
            assertTrue(a.isFinishing());
        }
        answerAndSubmit(quiz);

        final PlanConfermActivity confirm = next(quiz, PlanConfermActivity.class);
        // The measure info shows because the plan came from the placement quiz.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.act_plancon_measure_info).getVisibility());
        LocalRun.await(() -> confirm.planConfirmContentLayout.getVisibility() == View.VISIBLE);
        assertTrue(DailyLearnApp.studyPlan.getJSONArray("tasks").length() > 0);
        assertTrue(confirm.topicNumText.getText().toString().endsWith("个"));
        // The 2 hours chosen earlier show as 120 minutes.
        assertEquals("120分钟", confirm.durationText.getText().toString());
        // whole days from today, as the app counts; the plan starts today, and its exam is the account's now
        assertEquals(Utils.getBetweenDays("2027-05-15") + "天", confirm.restTimeText.getText().toString());
        assertEquals(Utils.dateToString(new Date(), "yyyy-MM-dd"), DailyLearnApp.studyPlan.getString("date"));
        // The server's user info now holds exam 5.
        assertEquals("5", new JSONObject(http("/daily.edu.studyapp.example/api/?type=uinfo&uid="
                + DailyLearnApp.storePrefs.getString("unique_user_id", ""), null)).getJSONObject("exam").getString("id"));
        confirm.confirmButton.performClick();
        // Confirming marks the plan set-up as finished before the drawer opens.
        assertTrue(DailyLearnApp.storePrefs.getBoolean("finishPlanInit", false));
        final MainDrawerActivity drawer = next(confirm, MainDrawerActivity.class);
        drawer.studyPlanTab.performClick();
        // The plan tab is done once the expandable list has at least one group.
        LocalRun.await(() -> {
            ExpandableListView plan = (ExpandableListView) drawer.findViewById(R.id.list_plan);
            return plan != null && plan.getExpandableListAdapter() != null && plan.getExpandableListAdapter().getGroupCount() > 0;
        });
    }

    @Test
    public void placementRatingsPerCategory() {
        HashMap<String, String[]> answers = new HashMap<>();
        // Each row is chosen, correct, category. By category that gives 资料分析 2 of 2 right, 常识判断 0
        // of 1, 数量关系 1 of 2 and 言语理解与表达 1 of 3, and the slot with no answers reads "未知".
        String[][] rows = {{"A", "A", "资料分析"}, {"B", "B", "资料分析"}, {"A", "B", "常识判断"},
                {"A", "A", "数量关系"}, {"C", "A", "数量关系"}, {"A", "A", "言语理解与表达"}, {"B", "A", "言语理解与表达"},
                {"D", "A", "言语理解与表达"}};
        for (int i = 0; i < rows.length; i++) {
            // Answer arrays hold chosen, correct, "0", index and category, the same shape
            // answerAndSubmit's quiz hands on.
            answers.put(String.valueOf(i), new String[]{rows[i][0], rows[i][1], "0", String.valueOf(i), rows[i][2]});
        }
        PlanConfermActivity confirm = Robolectric.buildActivity(PlanConfermActivity.class,
                new Intent().putExtra("isMeasured", true).putExtra("questions", answers)).setup().get();
        String[] expected = {"好", "差", "中", "未知", "中"};
        int[] ids = {R.id.plancon_cat1, R.id.plancon_cat2, R.id.plancon_cat3, R.id.plancon_cat4, R.id.plancon_cat5};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) confirm.findViewById(ids[i])).getText().toString());
        }
    }

    /** Each quiz kind hands its result code to its caller and its answers to the result screen; mistakes are kept. */
    @Test
    public void quizSubmissionHandsOnResultAndKeepsMistakes() throws Exception {
        JSONArray questions = new JSONObject(http("/service.example/api/?type=test&q=1", null)).getJSONArray("questions");
        // Each quiz action paired with the result code it must return: xq 11, xh 12, dbk 14.
        String[][] kinds = {{"xq", "11"}, {"xh", "12"}, {"dbk", "14"}};
        for (String[] kind : kinds) {
            MeasureActivity quiz = Robolectric.buildActivity(MeasureActivity.class, new Intent().putExtra("action", kind[0])
                    .putExtra("nid", "1").putExtra("date", "2026-12-16").putExtra("duration", "600")
                    .putExtra("data", new JSONObject().put("questions", questions).toString())).setup().get();
            answerAndSubmit(quiz);
            assertEquals(Integer.parseInt(kind[1]), shadowOf(quiz).getResultCode());
            Intent result = shadowOf(quiz).getNextStartedActivity();
            assertEquals(MeasureResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(kind[0], result.getStringExtra("action"));
            // Entry "0" holds the first question's chosen answer "A" at index 0 and its correct
            // answer at index 1.
            String[] first = ((HashMap<String, String[]>) result.getSerializableExtra("questions")).get("0");
            assertEquals("A", first[0]);
            assertEquals(questions.getJSONObject(0).getString("answer"), first[1]);
        }
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            // Every choice was "A", so a question is stored as a mistake exactly when its answer
            // is not "A".
            assertEquals(!q.getString("answer").equals("A"), ZhentiTopicDao.findByZhentiId(q.getInt("id")) != null);
        }
    }
}
