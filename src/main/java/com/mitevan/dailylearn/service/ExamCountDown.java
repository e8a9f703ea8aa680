/*
 * An IntentService, started by the alarm, that posts at most one exam countdown notification per
 * day, and only before today's 9:mm, where mm is the stored "push_min_alarm". The day of the last
 * post is kept as local midnight in milliseconds under "countedDownDate", so a second run on the
 * same day does nothing. The text counts whole days to the stored exam "date" in yyyy-MM-dd, with
 * the exam "name", or falls back to a generic line.
 */
package com.mitevan.dailylearn.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainDrawerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExamCountDown extends IntentService{

    /**
     * Only a carrier for saveCountedDownDate; the value checked across runs is the stored one,
     * read through loadCountedDownDate.
     */
    long countedDownDate;

    public ExamCountDown() {
        super("ExamCountDown");
        countedDownDate = -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void saveCountedDownDate(){
        SharedPreferences sPrefs = this.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);

        SharedPreferences.Editor sEditor = sPrefs.edit();
        sEditor.putLong("countedDownDate", countedDownDate);
        sEditor.commit();
    }

    /**
     * Returns -1 when nothing was saved; since -1 / 1000 is 0 in integer division, dateDiff then
     * equals the days since the epoch and the first run passes.
     */
    private long loadCountedDownDate(){
        SharedPreferences sPrefs = this.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);

        return sPrefs.getLong("countedDownDate", -1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        SharedPreferences sPrefs = this.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);

        Calendar mConstetTime = Calendar.getInstance();
        mConstetTime.set(Calendar.HOUR_OF_DAY, 9);
        mConstetTime.set(Calendar.MINUTE, sPrefs.getInt("push_min_alarm", 0));
        mConstetTime.set(Calendar.SECOND, 0);
        
        Calendar mNowTime = Calendar.getInstance();
        // Local midnight today; milliseconds are not reset, and the division by 1000 below drops
        // them.
        mNowTime.set(Calendar.HOUR_OF_DAY, 0);
        mNowTime.set(Calendar.MINUTE, 0);
        mNowTime.set(Calendar.SECOND, 0);

        long recordDate = this.loadCountedDownDate();

        long nowDate = mNowTime.getTimeInMillis();
        // Whole days since the last post: midnight yesterday gives 86400 / 86400 = 1, and the same
        // day gives 0.
        long dateDiff = (nowDate / 1000 - recordDate / 1000) / (3600L * 24);

        // Both must hold: it is still before today's push time and no post happened today; an
        // alarm that fires after 9:mm posts nothing that day.
        if ((System.currentTimeMillis() < mConstetTime.getTimeInMillis())
                && (dateDiff > 0)){
           
            Notification notification = null; 
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      
            // Set up the status bar notification.
            // Tapping the notification dismisses it.
            Notification.Builder builder = builder(this)
                    .setTicker("公考每日一题-公务员")
                    .setAutoCancel(true);

            Intent intentIntent = new Intent(ExamCountDown.this, MainDrawerActivity.class);
            PendingIntent pendIntent = 
                PendingIntent.getActivity(ExamCountDown.this, 0, intentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // 读取是否设置了考试时间
            sPrefs = this.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);
            String name = sPrefs.getString("name", null);
            String date = sPrefs.getString("date", null);
            String content = "公考临近，你准备好了吗？";

            // Without both a name and a date the generic text stays; an unparsable date also falls
            // back to it.
            if (name != null && date != null) {
                // 初始化获得当前系统的时间Calendar
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar currentCal = Calendar.getInstance();
                currentCal.set(Calendar.HOUR_OF_DAY, 0);
                currentCal.set(Calendar.MINUTE, 0);
                currentCal.set(Calendar.SECOND, 0);

                try {

                    Date testDate = sdf.parse(date);
                    Calendar targetCal = Calendar.getInstance();
                    targetCal.setTime(testDate);
                    targetCal.set(Calendar.HOUR_OF_DAY, 0);
                    targetCal.set(Calendar.MINUTE, 0);
                    targetCal.set(Calendar.SECOND, 0);

                    // Both sides sit at midnight, so the seconds divide evenly: an exam three days
                    // ahead gives 259200 / 86400 = 3, and past dates clamp to 0.
                    long diff = (targetCal.getTimeInMillis() / 1000 - currentCal.getTimeInMillis() / 1000) / (3600*24);
                    if (diff < 0)
                        diff = 0;
                    content = "距离"+name+"还剩"+diff+"天，要加油哦！";

                } catch (ParseException e) {
                    content = "公考临近，你准备好了吗？";
                }
            }

            notification = builder.setContentTitle("公考每日一题-公务员")
                    .setContentText(content)
                    .setContentIntent(pendIntent).build();

            // The fixed id 2 makes each post replace the previous countdown notification instead
            // of adding another.
            nm.notify(2, notification);	

            // Saved only after notifying, which marks today as done for the dateDiff check.
            countedDownDate = mNowTime.getTimeInMillis();
            saveCountedDownDate();
        }
    }

    /** A builder on the app's reminder channel (created when missing), with icon, time and defaults. */
    static Notification.Builder builder(Context context) {
        Notification.Builder builder;
        // Channels are required from API 26; creating the existing "reminder" channel again on
        // each call does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("reminder", "学习提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "reminder");
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);
    }
}
