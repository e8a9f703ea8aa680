/*
 * Checks the app's local-push path in three stages: broadcast receivers arm alarms, the services
 * those alarms target post notifications, and one service writes the exam channel into the push
 * installation. The services read their settings from DailyLearnApp.storePrefs, so setUp points
 * that static field at a preferences file the tests write first. run() drives an IntentService by
 * hand and returns every notification posted so far. Each test sets the store, runs a receiver or
 * service, and then inspects the shadow AlarmManager, the shadow NotificationManager or the stored
 * values. setUp also moves the default time zone, and tearDown must put it back.
 */
package com.mitevan.dailylearn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.activity.SplashActivity;
import com.mitevan.dailylearn.activity.WebBrowserActivity;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private SharedPreferences store;

    @Before
    public void setUp() {
        // The pushes fire only before their hour of the day: run at about 03:00 local time.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes the local hour about 3. For example, a UTC hour of 10 gives
        // (3 - 10 + 36) % 24 - 12 = -7, so GMT-7 and 10 - 7 = 3. A UTC hour of 20 gives 19 - 12 =
        // 7, so GMT+7 and 27, which wraps to 3. The +36 keeps the left operand of % positive, so
        // the offset stays in -12..+11, and %+d writes the sign every time, as in GMT+0.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (3 - utc + 36) % 24 - 12)));
        // Both names get one instance, so values the test commits are the ones the services read
        // back through the static field.
        store = DailyLearnApp.storePrefs = app.getSharedPreferences("dailylearn_store", 0);
        DailyLearnApp.userPrefs = app.getSharedPreferences("today_plan", 0);
    }

    @After
    public void tearDown() {
        // The changed default zone is JVM-wide, so it must be restored or later tests would see
        // shifted dates.
        TimeZone.setDefault(zone);
    }

    /**
     * Formats a date relative to today in the shifted default zone, so day(-3) is three calendar
     * days back. Exam and after-exam dates are compared with the app's own idea of today.
     */
    private String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * IntentService normally calls onHandleIntent on its own worker thread. Here create() runs
     * onCreate, and a reflective call then handles the intent synchronously on the test thread.
     * The returned list holds every notification on the shared NotificationManager shadow, not
     * only the new ones. That is why tests call cancelAll before expecting an empty result.
     */
    private List<Notification> run(Class<? extends android.app.IntentService> service, Intent intent) throws Exception {
        android.app.IntentService s = Robolectric.buildService(service, intent).create().get();
        java.lang.reflect.Method handle = service.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(s, intent);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * UpdateSchedule chooses its notification by the "type" extra, such as dailynote, news,
     * studyPlan or interview.
     */
    private Intent schedule(String type) {
        return new Intent(app, UpdateSchedule.class).putExtra("type", type);
    }

    @Test
    public void eachReceiverFiredAsTheDrawerFiresItArmsItsAlarm() {
        // selAlarm 2 is the setting under which the exam countdown repeats weekly. finishPlanInit
        // and isLogin are set along with it.
        store.edit().putInt("selAlarm", 2).putString("afterExamDate", day(3))
                .putBoolean("finishPlanInit", true).putBoolean("isLogin", true).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        // getNextScheduledAlarm removes the alarm it returns from the shadow list, while
        // peekNextScheduledAlarm leaves it in place. The counts asserted below depend on which of
        // these is used.
        ShadowAlarmManager.ScheduledAlarm countdown = alarms.getNextScheduledAlarm();
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, which is one week. The value fits in an int, and
        // the L makes the comparison a long.
        assertEquals(7 * 24 * 3600 * 1000L, countdown.interval);
        assertEquals(ExamCountDown.class.getName(),
                shadowOf(countdown.operation).getSavedIntent().getComponent().getClassName());

        new AfterExamReceiver().onReceive(app, new Intent(app, AfterExamReceiver.class));
        assertEquals("afterExam", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("type"));
        new InterviewReceiver().onReceive(app, new Intent(app, InterviewReceiver.class));
        assertEquals("interview", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("type"));
        assertTrue(store.getLong("interview_localpush_time", 0) > 0);

        // Drops the head alarm so that the count at the next assertion covers only what remains
        // plus what the notice receiver arms.
        alarms.getNextScheduledAlarm();
        new NoticeAlarmReceiver().onReceive(app, new Intent(app, NoticeAlarmReceiver.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The notice receiver stores both push minutes as it schedules.
        assertTrue(store.contains("push_min") && store.contains("push_min_half"));

        // "never" cancels the countdown
        store.edit().putInt("selAlarm", 0).commit();
        // The count stays at 2, so the receiver arms no new alarm under selAlarm 0 and leaves the
        // other alarms in place.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theCountdownPostsOnceADayWithTheDaysLeft() throws Exception {
        // A date ten days ahead should read as exactly 10 days left, because day() and the service
        // share the shifted zone.
        store.edit().putString("name", "国考").putString("date", day(10)).putInt("push_min_alarm", 59).commit();

        List<Notification> posted = run(ExamCountDown.class, new Intent(app, ExamCountDown.class));
        assertEquals(1, posted.size());
        assertEquals("距离国考还剩10天，要加油哦！", shadowOf(posted.get(0)).getContentText().toString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the first post, the service does not post again on the same day.
        assertTrue(run(ExamCountDown.class, new Intent(app, ExamCountDown.class)).isEmpty());

        // a past exam counts 0 days
        store.edit().putString("date", day(-3)).putLong("countedDownDate", -1).commit();
        assertEquals("距离国考还剩0天，要加油哦！",
                shadowOf(run(ExamCountDown.class, new Intent(app, ExamCountDown.class)).get(0)).getContentText().toString());
    }

    @Test
    public void eachPushTypeOpensItsOwnScreen() throws Exception {
        // scheduleContents is a queue of daily topics, and scheduleNews holds items that each
        // carry a url.
        store.edit().putInt("push_min", 10)
                .putString("scheduleContents", "[{\"title\":\"行测\"},{\"title\":\"申论\"}]")
                .putString("scheduleNews", "[{\"title\":\"夜读\",\"url\":\"http://daily.edu.studyapp.example/n/1\"}]").commit();

        Notification note = run(UpdateSchedule.class, schedule("dailynote")).get(0);
        // The note shows the head topic of the queue and opens SplashActivity.
        assertTrue(shadowOf(note).getContentText().toString().startsWith("【今日考点】行测。"));
        assertEquals(SplashActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        // The posted topic was taken off the queue, so the second one is now first.
        assertEquals("申论", new JSONArray(store.getString("scheduleContents", "")).getJSONObject(0).getString("title"));

        Intent news = shadowOf(run(UpdateSchedule.class, schedule("news")).get(0).contentIntent).getSavedIntent();
        assertEquals(WebBrowserActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://daily.edu.studyapp.example/n/1", news.getStringExtra("url"));

        // The studyPlan push carries its type in the Switch extra and uses the LOCALPUSH action,
        // not a component.
        Intent plan = shadowOf(run(UpdateSchedule.class, schedule("studyPlan").putExtra("title", "每日一题")).get(0).contentIntent).getSavedIntent();
        assertEquals("studyPlan", plan.getStringExtra("Switch"));
        assertEquals("com.mitevan.dailylearn.LOCALPUSH", plan.getAction());

        // the interview push shows when its alarm comes on time, not when it fires late
        store.edit().putLong("interview_localpush_time", System.currentTimeMillis() - 3600000).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertTrue(run(UpdateSchedule.class, schedule("interview")).isEmpty());
        store.edit().putLong("interview_localpush_time", System.currentTimeMillis()).commit();
        assertEquals("今天的面试题来啦，赶紧来答题吧！",
                shadowOf(run(UpdateSchedule.class, schedule("interview")).get(0)).getContentText().toString());
    }

    @Test
    public void theExamServicePutsTheExamChannelIntoTheInstallation() throws Exception {
        // The exam name and code come from the store, and the code becomes the channel K_ plus the
        // code.
        store.edit().putString("name", "省考").putString("code", "321").commit();
        run(ExamService.class, new Intent(app, ExamService.class));
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        assertEquals("省考", installation.getJSONArray("exam").getString(0));
        // one exam channel, now the new one
        String channels = installation.getJSONArray("channels").toString();
        assertTrue(channels.contains("\"K_321\""));
        // Counts how often K_ occurs by splitting on it. ["K_321"] splits into two parts, so the
        // count is 1, which shows that any older exam channel was replaced.
        assertEquals(1, channels.split("K_").length - 1);
    }
}
