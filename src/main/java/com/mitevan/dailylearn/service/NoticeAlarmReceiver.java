/*
 * Schedules daily reminder alarms that start UpdateSchedule: a news alarm at 21:mm once plan setup
 * has finished, and, for logged-in users, a study-plan alarm whose type and time depend on whether
 * the stored user date is today and whether any task is still unfinished. Random minutes are drawn
 * once and kept in preferences, so every later broadcast schedules the same times. Task state is
 * read from DailyLearnApp.studyPlan and historyCache.
 */
package com.mitevan.dailylearn.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 新闻订阅
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences pref = context.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);
        int minute;
        // -1 means no minute has been drawn yet. The first broadcast draws one in 0..29 and stores
        // it for all later runs.
        if (pref.getInt("push_min", -1) == -1) {
            Random random = new Random();
            minute = 0 + random.nextInt(30);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("push_min", minute);
            editor.commit();
        } else {
            minute = pref.getInt("push_min", 22);
        }

        int halfHourMinute;
        if (pref.getInt("push_min_half", -1) == -1) {
            Random random = new Random();
            // Drawn in 30..59 and stored the same way, for the 20:xx study-plan reminder.
            halfHourMinute = 30 + random.nextInt(30);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("push_min_half", halfHourMinute);
            editor.commit();
        } else {
            halfHourMinute = pref.getInt("push_min_half", 22);
        }

        if (DailyLearnApp.storePrefs.getBoolean("finishPlanInit", false)) {
            Calendar calendar = Calendar.getInstance();
            // If 21:mm has already passed today, the first trigger is moved to the next day.
            calendar.set(Calendar.HOUR_OF_DAY, 21);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            DateUtils.skipPastDays(calendar);
            Intent serviceIntent = new Intent(context, UpdateSchedule.class);
            serviceIntent.putExtra("type", "news");
            // Request code 1 keeps the news alarm apart from the study-plan alarms on code 0.
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with new extras, so rescheduling
            // replaces the alarm instead of adding another.
            PendingIntent alarmIntent = PendingIntent.getService(context, 1, serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // RTC alarms do not wake the device, and the alarm repeats every 24 hours from the
            // first trigger.
            alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        }

        // 学习计划订阅
        if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
            // The date is formatted in the same form as the stored user "date" it is compared with
            // below.
            String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // 已有登陆用户
            Intent serviceIntent = new Intent(context, UpdateSchedule.class);
            Boolean isUnfinished = false;
            List<String> unfinishedTaskNames = new ArrayList<String>();
            try {
                // 获取各任务完成状态
                if (DailyLearnApp.studyPlan.length() > 0) {
                    JSONArray taskList = DailyLearnApp.studyPlan.getJSONArray("tasks");
                    for (int index = 0; index < taskList.length(); index++) {
                        if (!taskList.getJSONObject(index).getBoolean("finish")) {
                            isUnfinished = true;
                            // Daily-question tasks take their title from the first historyCache
                            // entry's name, or an empty string when the cache is empty.
                            if (taskList.getJSONObject(index).getString("type").equals("每日一题")) {
                                if (DailyLearnApp.historyCache.length() > 0) {
                                    JSONObject order = DailyLearnApp.historyCache.getJSONObject(0);
                                    String name = order.getString("name");
                                    unfinishedTaskNames.add(name);
                                } else {
                                    unfinishedTaskNames.add("");
                                }
                            } else {
                                unfinishedTaskNames.add(taskList.getJSONObject(index).getString("title"));
                            }
                        }
                    }
                    // One unfinished task supplies the title directly. With several, one is picked
                    // at random; for example, 3 names give an index in 0..2.
                    if (unfinishedTaskNames.size() == 1) {
                        serviceIntent.putExtra("title", unfinishedTaskNames.get(0));
                    } else if (unfinishedTaskNames.size() > 1) {
                        Random random = new Random();
                        serviceIntent.putExtra("title", unfinishedTaskNames.get(random.nextInt(unfinishedTaskNames.size())));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: a stored halfHourMinute of 45 schedules the reminder at 20:45.
            if (DailyLearnApp.userPrefs.getString("date", "").equals(strDate) && isUnfinished) {
                Calendar calendar = Calendar.getInstance();
                if (halfHourMinute == 60) {
                    calendar.set(Calendar.HOUR_OF_DAY, 21);
                    calendar.set(Calendar.MINUTE, 0);
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, 20);
                    calendar.set(Calendar.MINUTE, halfHourMinute);
                }
                calendar.set(Calendar.SECOND, 0);
                DateUtils.skipPastDays(calendar);
                serviceIntent.putExtra("type", "studyPlan");
                PendingIntent alarmIntent = PendingIntent.getService(context, 0, serviceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, alarmIntent);
            } else if (!DailyLearnApp.userPrefs.getString("date", "").equals(strDate)) {
                // 今日任务未登录用户计划时间为 8 点
                Calendar calendar = Calendar.getInstance();
                // Uses the news minute, so this fires at 20:mm where mm is in 0..29.
                calendar.set(Calendar.HOUR_OF_DAY, 20);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                DateUtils.skipPastDays(calendar);
                // A fresh intent drops any title extra added during the task scan.
                serviceIntent = new Intent(context, UpdateSchedule.class);
                serviceIntent.putExtra("type", "studyPlan_unLogin");
                PendingIntent alarmIntent = PendingIntent.getService(context, 0, serviceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, alarmIntent);
            } else if (DailyLearnApp.userPrefs.getString("date", "").equals(strDate)) {
                // Nothing is scheduled here, and an earlier alarm with request code 0 is
                // cancelled.
                if (isUnfinished == false) {
                    // 已完成所有任务
                    PendingIntent oldIntent = PendingIntent.getService(context, 0,
                            new Intent(context, UpdateSchedule.class),
                            PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching
                    // ignores extras, so it finds the code-0 intent whatever its type.
                    if (oldIntent != null) {
                        alarmMgr.cancel(oldIntent);
                        oldIntent.cancel();
                    }
                }
            }
        }
    }
}
