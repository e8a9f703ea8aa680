/*
 * On broadcast, reads "selAlarm" from the "dailylearn_store" preferences and arms or cancels an
 * alarm that starts ExamCountDown: -1 does nothing, 0 cancels, 1 repeats daily, 2 weekly and any
 * other value every 30 days, each first due at 09:00 today. It also stores a push minute under
 * "push_min_alarm", which ExamCountDown reads.
 */
package com.mitevan.dailylearn.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver{
	
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sPrefs = context.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);
        int type = sPrefs.getInt("selAlarm", -1);
        if (type == -1) 
            return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ExamCountDown.class);
        // No request code or extras vary, so this PendingIntent equals the one from earlier runs
        // and am.cancel finds the alarm set before.
        PendingIntent sender = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        
        int pushAlarm = sPrefs.getInt("push_min_alarm", -1);
        
        sPrefs = context.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);
        int rand_min = 0; 
        if(pushAlarm == -1 || pushAlarm == 0)
        {
            Random random = new Random();
            // The range 1 to 59 leaves out 0, because 0 counts as unset above and would be drawn
            // again on the next broadcast.
            rand_min = 1 + random.nextInt(59);  // 选择1~59之间的一个随机分钟
            SharedPreferences.Editor sEditor = sPrefs.edit();
            sEditor.putInt("push_min_alarm", rand_min);
            sEditor.commit();	
        }
        else
        {
            rand_min = sPrefs.getInt("push_min_alarm", 22);
        }

        Calendar mServiceTime = Calendar.getInstance();
        mServiceTime.set(Calendar.HOUR_OF_DAY, 9);
        mServiceTime.set(Calendar.MINUTE, 0);
        mServiceTime.set(Calendar.SECOND, 0);

        if (type == 0) {
            am.cancel(sender);
        } else if (type == 1){ //每天
            am.setRepeating(AlarmManager.RTC,mServiceTime.getTimeInMillis(),
                    24 * 60 * 60 * 1000, sender);
        } else if (type == 2){ //每周
            am.setRepeating(AlarmManager.RTC,mServiceTime.getTimeInMillis(),
                    24 * 60 * 60 * 1000 * 7, sender);
        } else { //每月（30天）
            // The 30L keeps the product in long: 2,592,000,000 ms exceeds the int maximum of
            // 2,147,483,647, while the weekly 604,800,000 still fits.
            am.setRepeating(AlarmManager.RTC, mServiceTime.getTimeInMillis(),
                    24 * 60 * 60 * 1000 * 30L, sender);
        }
    }
}
