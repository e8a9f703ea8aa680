/*
 * Tests DailyPlan.update, which checks in a task of the in-memory plan. The first test runs
 * against LocalRun's local server and checks the reported result, the local done flag and the
 * score. The second replaces submitDaily to capture the posted data and checks the isWrong flag
 * taken from a stored daily answer record. Both tests set DailyLearnApp's static preferences and
 * plan themselves, since there is no setUp.
 */
package com.mitevan.dailylearn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.lib_basic.LocalRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DailyPlanTest {

    /**
     * Set by the listener once the request ends and polled by LocalRun.await; null means no reply
     * has come yet.
     */
    private String answered;

    @After
    public void tearDown() {
        // Called after both tests, although only the first one starts LocalRun.
        LocalRun.stop();
    }

    @Test
    public void checkingInATaskPostsItAndMarksItDone() throws Exception {
        LocalRun.start();
        Application app = RuntimeEnvironment.getApplication();
        DailyLearnApp.storePrefs = app.getSharedPreferences("dailylearn_store", 0);
        DailyLearnApp.userPrefs = app.getSharedPreferences("today_plan", 0);
        // A logged-in user with id 1001 and a score of 10, which checking the task in is expected
        // to raise to 11.
        DailyLearnApp.storePrefs.edit().putBoolean("isLogin", true).putString("unique_user_id", "1001")
                .putInt("studyplanScore", 10).commit();
        DailyLearnApp.userPrefs.edit().putBoolean("5", false).commit();
        DailyLearnApp.studyPlan = new JSONObject().put("tasks",
                new JSONArray().put(new JSONObject().put("id", 5).put("type", "考情资讯")));

        // The listener records the sender and the result field, so a success reads
        // submitDaily:success and any error reads error.
        DailyPlan.update(app, "5", 30000, new DailyLearnApi(app, new ResponseListener() {
            public void requestCompleted(JSONObject what, String sender) { answered = sender + ":" + what.optString("result"); }
            public void requestCompleted(JSONArray what, String sender) { }
            public void requestEndedWithError(VolleyError error) { answered = "error"; }
        }));
        LocalRun.await(() -> answered != null);

        assertEquals("submitDaily:success", answered);
        assertTrue(DailyLearnApp.userPrefs.getBoolean("5", false));
        assertEquals(11, DailyLearnApp.storePrefs.getInt("studyplanScore", -1));
    }

    @Test
    public void aDailyQuestionWithoutRecordSendsNoEarlierFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DailyLearnApp.storePrefs = app.getSharedPreferences("dailylearn_store", 0);
        DailyLearnApp.userPrefs = app.getSharedPreferences("today_plan", 0);
        DailyLearnApp.studyPlan = new JSONObject().put("tasks", new JSONArray()
                .put(new JSONObject().put("id", 7).put("type", "每日一题")).put(new JSONObject().put("id", 8).put("type", "每日一题")));
        // The activity is built but not set up, so the static refers to an activity that was never
        // created.
        DailyLearnApp.mainDrawerActivity = Robolectric.buildActivity(MainDrawerActivity.class).get();
        // Task 7 has a daily record saved with fifth argument 1, which is expected to be sent as
        // isWrong 1. Task 8 has no record and sends an empty isWrong.
        UserRecordsDao.saveRecord("A", null, new Date(), false, 1, 7, "daily", 1001, false, false); // 7 answered wrong, 8 not at all
        // A synchronized list, because LocalRun.await polls its size while submitDaily may be
        // adding to it.
        final List<String> sent = new Vector<>();
        // Overriding submitDaily captures the data parameter and keeps the call from sending
        // anything.
        DailyLearnApi api = new DailyLearnApi(app, null) {
            public void submitDaily(Map<String, String> params) { sent.add(params.get("data")); }
        };
        DailyPlan.update(app, "7", 1000, api);
        LocalRun.await(() -> sent.size() == 1);
        DailyPlan.update(app, "8", 1000, api);
        LocalRun.await(() -> sent.size() == 2);
        assertEquals("{\"isWrong\":\"1\"}", sent.get(0));
        assertEquals("{\"isWrong\":\"\"}", sent.get(1));
    }
}
