/*
 * Drives the study screens under Robolectric, and each test logs in first through
 * PlanSetupTest.login and calls PlanSetupTest.drain afterwards. Each test builds an activity with
 * the extras it reads, waits with LocalRun.await for its asynchronous loads, clicks through it and
 * follows the activities it starts with LocalRun.next. When a screen was started for a result,
 * back hands the callee's result code to the caller, so the caller reacts as it would on return.
 * Several tests read the server's plan through task to check that a study step marked its task
 * finished. Others check app-wide preferences held as statics on DailyLearnApp.
 */
package com.mitevan.dailylearn.activity;

import static com.mitevan.dailylearn.activity.PlanSetupTest.answerAndSubmit;
import static com.mitevan.dailylearn.activity.PlanSetupTest.menu;
import static com.mitevan.lib_basic.LocalRun.confirm;
import static com.mitevan.lib_basic.LocalRun.http;
import static com.mitevan.lib_basic.LocalRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.player.ApCCVideoPlayer;
import com.mitevan.lib_basic.LocalRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The notes, knowledge points, task quizzes, video lessons, exam settings and news screens. */
@RunWith(RobolectricTestRunner.class)
public class StudyScreensTest {

    /**
     * The user id that PlanSetupTest.login returns, new for each test; it goes into the plan
     * request and into the plan posts.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        uid = PlanSetupTest.login();
    }

    @After
    public void tearDown() throws Exception {
        PlanSetupTest.drain();
    }

    /**
     * Fetches the user's plan and returns the task, from the first plan entry, whose id read as a
     * string matches. If no task matches, it fetches the plan again with no limit on retries, so
     * the caller waits until the server lists the task.
     */
    JSONObject task(String id) throws Exception {
        for (int i = 0; ; i++) {
            JSONArray tasks = new JSONArray(http("/daily.edu.studyapp.example/api/?type=plan&uid=" + uid, null))
                    .getJSONObject(0).getJSONArray("tasks");
            for (int t = 0; t < tasks.length(); t++) {
                if (tasks.getJSONObject(t).getString("id").equals(id)) {
                    return tasks.getJSONObject(t);
                }
            }
        }
    }

    /** Hands the callee's result back to the caller that started it for a result. */
    static void back(android.app.Activity caller, android.app.Activity callee) {
        Intent started;
        do {
            // Skips started intents aimed at other classes, because the caller may have started
            // several activities for a result. The first intent for the callee's class is the one
            // answered.
            started = shadowOf(caller).getNextStartedActivityForResult().intent;
        } while (!started.getComponent().getClassName().equals(callee.getClass().getName()));
        // Only the result code is passed on, with no data intent. Idling the main looper then runs
        // the caller's result handling before the test goes on.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingADailyNoteOfThePlanChecksTheTaskIn() throws Exception {
        http("/daily.edu.studyapp.example/api/post.php", "action=getPlan&exam_id=1&timesperday=2&uid=" + uid); // the user's plan
        // Sets up a plan holding only task 101, typed as a daily question, and a local flag saying
        // it is not yet checked in. The last assertion watches that flag turn true.
        DailyLearnApp.studyPlan = new JSONObject().put("tasks", new JSONArray().put(new JSONObject().put("id", 101).put("type", "每日一题")));
        DailyLearnApp.userPrefs.edit().putBoolean("101", false).commit();
        // The activity is built but not set up, so the static refers to an activity that was never
        // created.
        DailyLearnApp.mainDrawerActivity = Robolectric.buildActivity(MainDrawerActivity.class).get();
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, new Intent()
                .putExtra("dictionary", "").putExtra("isPlan", true).putExtra("url", ApiRequests.getTopicFeedUrl("101"))).setup();
        final DetailActivity note = c.get();
        LocalRun.await(() -> "选词填空：城市规".equals(note.getSupportActionBar().getTitle()));
        assertEquals("2026", ((TextView) note.findViewById(R.id.tvYear)).getText().toString());
        // Pausing the note is the step expected to check task 101 in. Afterwards the server's plan
        // reports the task finished and the local flag is true.
        c.pause();
        LocalRun.await(() -> task("101").getBoolean("finish"));
        assertTrue(DailyLearnApp.userPrefs.getBoolean("101", false));
    }

    @Test
    public void browsingACategoryOpensItsNotes() throws Exception {
        final CategoryQlistActivity list = Robolectric.buildActivity(CategoryQlistActivity.class,
                new Intent().putExtra("name", "言语理解")).setup().get();
        LocalRun.await(() -> list.qlistItems.size() > 0);
        // Row position 1 opens the note titled after qlistItems index 0, so row 0 of the list
        // holds no item.
        list.listView.performItemClick(null, 1, 1);
        DetailActivity note = next(list, DetailActivity.class);
        assertEquals(list.qlistItems.get(0).getName(), note.getSupportActionBar().getTitle());
    }

    @Test
    public void studyingAKnowledgePointItsNotesAndItsTests() throws Exception {
        final StudyPointActivity point = Robolectric.buildActivity(StudyPointActivity.class, new Intent().putExtra("note", "成语辨析")
                .putExtra("nid", "1").putExtra("finish", "false").putExtra("date", "2026-12-16")).setup().get();
        // The test waits for both the single point row and the warm-up button, since each appears
        // only once loading is done.
        LocalRun.await(() -> point.pointContainer.getChildCount() == 1 && point.reshenButton.isShown());
        point.pointContainer.getChildAt(0).performClick();
        final PointDetailActivity notes = next(point, PointDetailActivity.class);
        LocalRun.await(() -> notes.container.getChildCount() == 1);
        // The notes screen is finished before back runs. back then passes whatever result code the
        // notes screen set on to the point screen.
        notes.finish();
        back(point, notes);

        point.reshenButton.performClick();
        MeasureActivity warmUp = next(point, MeasureActivity.class);
        answerAndSubmit(warmUp);
        // The submitted warm-up is returned to the point screen before the pass button is tapped.
        // The quiz started next is then expected to carry action xh.
        back(point, warmUp);
        point.tongguanButton.performClick();
        assertEquals("xh", next(point, MeasureActivity.class).action);
    }

    @Test
    public void taskQuizResultAnalysisAndOneReport() throws Exception {
        http("/daily.edu.studyapp.example/api/post.php", "action=getPlan&exam_id=1&timesperday=2&uid=" + uid); // the user's plan
        MeasureActivity quiz = Robolectric.buildActivity(MeasureActivity.class, new Intent().putExtra("action", "test")
                .putExtra("date", "2026-12-16").putExtra("nid", "301").putExtra("url", ApiRequests.getSearchUrl("成语辨析,", uid))).setup().get();
        answerAndSubmit(quiz);
        // Submitting this quiz, started with nid 301, is what marks task 301 finished on the
        // server.
        LocalRun.await(() -> task("301").getBoolean("finish")); // the quiz task is answered done
        MeasureResultActivity result = next(quiz, MeasureResultActivity.class);
        result.topicButton.performClick();
        final MeasureAnalysisActivity analysis = next(result, MeasureAnalysisActivity.class);
        // The adapter is set once the question data has loaded; the first question shown has id
        // 501.
        LocalRun.await(() -> analysis.adapter != null);
        assertEquals("501", analysis.questionId);

        menu(analysis, "这题不对？");
        confirm();
        LocalRun.await(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful report stores the question id as true in cachePrefs.
        assertTrue(DailyLearnApp.cachePrefs.getBoolean("501", false));
        menu(analysis, "这题不对？");
        confirm();
        // This is checked at once, with no await. Question 501 is already flagged in cachePrefs,
        // and the repeat report is expected to show its toast straight away.
        assertEquals("该题已经被报告过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchingAVideoLessonThenTakingItsQuiz() throws Exception {
        ActivityController<DianbokeActivity> c = Robolectric.buildActivity(DianbokeActivity.class, new Intent().putExtra("nid", "11")
                .putExtra("title", "成语辨析精讲").putExtra("finish", "false").putExtra("date", "2026-12-16")).setup();
        final DianbokeActivity lesson = c.get();
        LocalRun.await(() -> lesson.dianbokeData != null);
        lesson.videoButton.performClick();
        assertEquals("V2011", next(lesson, ApCCVideoPlayer.class).getIntent().getStringExtra("vid"));
        // The quiz data is awaited only after the lesson has been paused and resumed, so the test
        // relies on the resume to load it.
        c.pause().resume();
        LocalRun.await(() -> lesson.xiaoceyanData != null);
        lesson.testButton.performClick();
        MeasureActivity quiz = next(lesson, MeasureActivity.class);
        answerAndSubmit(quiz);
        next(quiz, MeasureResultActivity.class);
        // Handing the quiz's result back sets finishFlag to true. After that, the test button
        // opens the analysis instead of a new quiz.
        back(lesson, quiz);
        assertEquals("true", lesson.finishFlag);
        lesson.testButton.performClick();
        assertEquals(MeasureAnalysisActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
    }

    /** The exam date is changed in its dialog; each reminder choice reaches the alarm when the screen stops. */
    @Test
    public void examDateAndEachReminderChoiceReachTheAlarm() {
        // Seeds a stored exam name, type and date so the settings screen has rows to tap. Row 1
        // opens the date dialog and row 2 opens the reminder list.
        DailyLearnApp.storePrefs.edit().putString("name", "北京市公务员考试").putString("type", "1").putString("date", "2027-03-20").commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // One day in milliseconds, 86,400,000. Reminder choices 1, 2 and 3 are expected to repeat
        // every 1, 7 and 30 days, and choice 0 to set no alarm.
        long day = 24 * 60 * 60 * 1000L;
        long[] intervals = {0, day, 7 * day, 30 * day};
        for (int which = 0; which < 4; which++) {
            // A fresh screen is built each round, so each choice is saved by its own stop.
            ActivityController<ExamSettingActivity> c = Robolectric.buildActivity(ExamSettingActivity.class).setup();
            ListView rows = (ListView) c.get().findViewById(R.id.examPlanList);
            PlanSetupTest.tap(rows, 1);
            AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
            ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2027, 3, 1 + which);
            confirm();
            PlanSetupTest.tap(rows, 2);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            // Stopping the screen is what writes the date and the choice to storePrefs and sets
            // the alarm. Idling the main looper lets anything it posted run before the checks.
            c.pause().stop();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2027-4-" + (1 + which), DailyLearnApp.storePrefs.getString("date", ""));
            assertEquals(which, DailyLearnApp.storePrefs.getInt("selAlarm", -1));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            if (which == 0) {
                assertNull(alarm);
            } else {
                assertEquals(intervals[which], alarm.interval);
            }
        }
    }

    @Test
    public void readingANewsItemAndAHotSpotItem() throws Exception {
        WebPageActivity news = Robolectric.buildActivity(WebPageActivity.class, new Intent().putExtra("url", "http://daily.edu.service.example/news/300")
                .putExtra("id", "300").putExtra("from", "news").putExtra("title", "2027年国考报名人数统计")).setup().get();
        // The news page loads the url extra into its WebView and shows the title extra as the
        // action bar title.
        assertTrue(shadowOf(news.webView).getLastLoadedUrl().endsWith("/daily.edu.service.example/news/300"));
        assertEquals("2027年国考报名人数统计", news.getSupportActionBar().getTitle());

        // Takes the first hot-spot item from the feed and passes it whole, as JSON text, in the
        // data extra. The detail screen shows its title.
        JSONObject item = new JSONArray(http("/daily.edu.studyapp.example/feed/json?type=politic2&page=1", null)).getJSONObject(0);
        NewsDetailActivity hot = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("data", item.toString())).setup().get();
        assertEquals(item.getString("title"), hot.titleView.getText().toString());
        // With empty data, the screen loads the item from the url extra instead, so its title
        // arrives asynchronously.
        final NewsDetailActivity planned = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("data", "")
                .putExtra("url", ApiRequests.getShizhengUrl("202")).putExtra("from", "studyplan")).setup().get();
        LocalRun.await(() -> "推进生态文明建设".equals(planned.titleView.getText().toString()));
    }

    @Test
    public void userGuideOnAFirstRun() {
        // A value of 1 marks a first run. Tapping the guide's button resets it to 0 and closes the
        // guide.
        DailyLearnApp.storePrefs.edit().putInt("isFirstTime", 1).commit();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, new Intent().putExtra("parent", "maintab")).setup().get();
        guide.button.performClick();
        assertEquals(0, DailyLearnApp.storePrefs.getInt("isFirstTime", 1));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void interviewAnswerShowsWhicheverKeyComes() {
        // The answer text may arrive under either extra key, and both keys must show it in the
        // same view.
        for (String key : new String[]{"answer", "content"}) {
            InterviewAnswerActivity page = Robolectric.buildActivity(InterviewAnswerActivity.class, new Intent().putExtra(key, "先表态，再分析")).setup().get();
            assertEquals("先表态，再分析", ((TextView) page.findViewById(R.id.interview_answer)).getText().toString());
        }
    }

    @Test
    public void interviewPurchaseEndsUnpaid() throws Exception {
        final InterviewGuideActivity guide = Robolectric.buildActivity(InterviewGuideActivity.class).setup().get();
        final TextView price = (TextView) guide.findViewById(R.id.price);
        // Waits until the loaded price is shown before starting the purchase.
        LocalRun.await(() -> "68".equals(price.getText().toString()));
        guide.findViewById(R.id.btn_open_interview).performClick();
        // The sleep lets background work started by the tap finish, and idling the main looper
        // then runs what that work posted back. An unpaid purchase is expected to leave the guide
        // open and the opened flag unset.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isFinishing());
        assertFalse(DailyLearnApp.storePrefs.getBoolean("interviewOpened", false));
    }
}
