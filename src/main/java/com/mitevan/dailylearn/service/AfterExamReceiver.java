/*
 * On each broadcast, parses the exam date kept under "afterExamDate" and, if it parses, arms a
 * daily repeating alarm that starts UpdateSchedule with type "afterExam". The minute is drawn anew
 * on each broadcast, so every re-arming may move the push within its hour.
 */
package com.mitevan.dailylearn.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Schedules the daily post-exam push for the date stored under "afterExamDate", or for the next
 * 21:mm once that has passed; does nothing if it is missing or unparsable.
 */
public class AfterExamReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        Random random = new Random();
        int minute = 0 + random.nextInt(60); // 选择0~59之间的一个随机分钟
        String afterExamDate = DailyLearnApp.storePrefs.getString("afterExamDate", "");
        Date afterExam = DateUtils.parseDate(afterExamDate);

        if (afterExam != null) {

            Calendar mServiceTime = Calendar.getInstance();
            mServiceTime.setTime(afterExam);
            mServiceTime.set(Calendar.HOUR, 21);
            mServiceTime.set(Calendar.MINUTE, minute);
            mServiceTime.set(Calendar.SECOND, 0);
            DateUtils.skipPastDays(mServiceTime);

            Intent i;
            PendingIntent sender;
            i = new Intent(context, UpdateSchedule.class);
            i.putExtra("type", "afterExam");
            // Request code 1 and the UpdateSchedule target match the PendingIntent built by
            // InterviewReceiver, since extras are not compared; FLAG_UPDATE_CURRENT then swaps in
            // this type, and setRepeating replaces any alarm already set with it.
            sender = PendingIntent.getService(context, 1, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // RTC alarms do not wake the device; the period of 86,400,000 ms is one day.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //设置AlarmManager
            am.setRepeating(AlarmManager.RTC, mServiceTime.getTimeInMillis(),
                    24 * 60 * 60 * 1000, sender);
        }
    }
}
