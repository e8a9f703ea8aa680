package com.mitevan.dailylearn.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Schedules a daily push at the next 12:mm, with a minute drawn fresh on each broadcast.
 */
public class InterviewReceiver extends BroadcastReceiver{
	
	@Override
    public void onReceive(Context context, Intent intent) {
		Random random = new Random();
		int minute = 0 + random.nextInt(60); // 选择0~59之间的一个随机分钟
		Date nowDate = new Date();

		Calendar mServiceTime = Calendar.getInstance();
		mServiceTime.setTime(nowDate);
		mServiceTime.set(Calendar.HOUR_OF_DAY, 12);
		mServiceTime.set(Calendar.MINUTE, minute);
		mServiceTime.set(Calendar.SECOND, 0);
		DateUtils.skipPastDays(mServiceTime);

		// The time is stored before scheduling; if 12:mm has passed, the first alarm is set
		// for tomorrow's 12:mm.
		SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
		editor.putLong("interview_localpush_time", mServiceTime.getTimeInMillis());
		editor.commit();
		
		Intent i = new Intent(context, UpdateSchedule.class);
        i.putExtra("type", "interview");
        // Shares request code and target with AfterExamReceiver, so whichever runs last sets the
        // alarm and its "type".
        PendingIntent sender = PendingIntent.getService(context, 1, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //设置AlarmManager
        am.setRepeating(AlarmManager.RTC, mServiceTime.getTimeInMillis(), 
        		24 * 60 * 60 * 1000, sender);
    }
}
