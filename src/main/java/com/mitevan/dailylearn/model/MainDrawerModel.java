/*
 * Runs the main screen's account and reminder logic on top of the shared preferences in
 * DailyLearnApp.storePrefs. It decides whether the interview bubble appears, wipes local user data
 * and uploads unsynced favourites and wrong answers. When the server confirms the upload, it marks
 * those records as posted. It also shows an end-of-exam dialog and triggers the reminder
 * broadcasts. Preference keys tie these steps together: setAfterExam sets showAfterExamAlert,
 * which hides the interview bubble, and its dialog writes userPushSleep and isStartDailyPush,
 * which gate later setAfterExam and startPush calls. Upload replies reach requestCompleted because
 * this model is the DailyLearnApi listener.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.activity.ProjectChooseActivity;
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.dailylearn.model.DB.UserRecords;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.service.AfterExamReceiver;
import com.mitevan.dailylearn.service.AlarmReceiver;
import com.mitevan.dailylearn.service.InterviewReceiver;
import com.mitevan.dailylearn.service.NoticeAlarmReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 首页 Drawer 主 module
 */
public class MainDrawerModel implements ResponseListener {

    /**
     * Context for dialogs, broadcasts and API requests.
     */
    private Activity activity;
    /**
     * Upload payload built by postStoreAndWrong and read by the delayed runnable when it fires, so
     * it sends whatever array the latest call built.
     */
    private JSONArray jaData;
    /**
     * Runs the delayed upload; replaced on each call that has something to send.
     */
    private Handler handler;

    public MainDrawerModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否显示面试模块气泡
     *
     * @param mainDrawerActivity 主界面
     * @param checkResponse      check 接口返回内容
     * @return 是否显示
     */
    public static boolean isShowInterviewAlert(
            MainDrawerActivity mainDrawerActivity,
            JSONObject checkResponse) {
        boolean isShow = false;
        try {
            // A missing interview object or field throws JSONException, which leaves the result
            // false.
            JSONObject jaInterview = checkResponse.getJSONObject("interview");
            // 在非面试模块
            // 不显示考完试弹动画
            if (mainDrawerActivity.targetFragment != null &&
                    mainDrawerActivity.targetFragment != mainDrawerActivity.interviewFragment &&
                    !DailyLearnApp.storePrefs.getBoolean("showAfterExamAlert", false)) {
                // 是否显示气泡
                if (jaInterview.length() != 0 &&
                        jaInterview.getString("enable").equals("1") &&
                        jaInterview.getLong("timestamp")
                                > DailyLearnApp.storePrefs.getLong("interviewAlertTimestamp", 0) &&
                        !DailyLearnApp.storePrefs.getBoolean("interviewOpened", false)) {
                    // All conditions must hold. Example: a timestamp of 1500 against a stored
                    // interviewAlertTimestamp of 1200 shows the bubble, while an equal value does
                    // not.
                    isShow = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isShow;
    }

    /**
     * 清除本地数据
     */
    public void clearLocalData() {
        // Resets each account key to a default value rather than removing it, so later reads get
        // these values; commit writes synchronously.
        SharedPreferences.Editor storeEditor = DailyLearnApp.storePrefs.edit();
        storeEditor.putString("userId", "");
        storeEditor.putBoolean("isLogin", false);
        storeEditor.putString("userEmail", "");
        storeEditor.putString("uinfo_nickname", "");
        storeEditor.putInt("uinfo_areaPos", 0);
        storeEditor.putInt("uinfo_jobPos", 0);
        storeEditor.putString("uinfo_birth", "1990-1-1");
        storeEditor.putBoolean("finishPlanInit", false);
        storeEditor.putString("unique_user_id", "");
        storeEditor.putBoolean("interviewOpened", false);
        storeEditor.putLong("interviewAlertTimestamp", 0);
        storeEditor.putInt("debug_mode_enable", 0);
        storeEditor.putString("socialLogin_renren_id", "");
        storeEditor.putString("socialLogin_weixin_id", "");
        storeEditor.putString("socialLogin_weibo_id", "");
        storeEditor.putString("homePage", "每日一题");
        storeEditor.putInt("studyPlan", 0);
        storeEditor.commit();

        // userPrefs, unlike storePrefs, is cleared completely.
        SharedPreferences.Editor user = DailyLearnApp.userPrefs.edit();
        user.clear();
        user.commit();

        // In-memory state is reset too, so the next login starts with no cached user and history
        // marked as unsynced.
        DailyLearnApp.userInfo = null;
        DailyLearnApp.isHistorySynced = false;

        // Removes every stored question record, synced or not.
        UserRecordsDao.deleteAll();
    }

    /**
     * Post 未提交题目（收藏或错题）至云端
     */
    public void postStoreAndWrong() {
        // Runs only for a signed-in user; otherwise nothing is queued.
        if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
            List<UserRecords> records = UserRecordsDao.findUnsynced();
            // Rebuilt on each call, which replaces the array that a still-pending upload would
            // read.
            jaData = new JSONArray();
            // A null or empty list skips the loop and, with nothing added, the upload too.
            if (records != null && records.size() != 0) {
                for (int i = 0; i < records.size(); i++) {
                    try {
                        int isWrong = records.get(i).isWrong;
                        boolean isCollect = records.get(i).isCollect;
                        boolean isPostCollect = records.get(i).isPostCollect;
                        boolean isPostWrong = records.get(i).isPostWrong;
                        String type = records.get(i).type;

                        // One record can give two entries. Example: topicId 12, collected but not
                        // posted and also a daily wrong answer not yet posted, yields id 12 with
                        // type store and id 12 with type wrong.
                        if (isCollect && !isPostCollect) {
                            JSONObject joiData = new JSONObject();
                            joiData.put("id", String.valueOf(records.get(i).topicId));
                            joiData.put("type", "store");
                            joiData.put("answer", records.get(i).answer);
                            // Current Unix time in seconds, as a string, taken when the entry is
                            // built.
                            joiData.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                            jaData.put(joiData);
                        }
                        // Only wrong answers on daily questions are uploaded, which matches the
                        // daily-only update in requestCompleted.
                        if (isWrong == 1 && !isPostWrong && type.equals("daily")) {
                            JSONObject joiData = new JSONObject();
                            joiData.put("id", String.valueOf(records.get(i).topicId));
                            joiData.put("type", "wrong");
                            joiData.put("answer", records.get(i).answer);
                            joiData.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                            jaData.put(joiData);
                        }
                    } catch (JSONException e) {
                        // A failed put skips only the rest of that record.
                        e.printStackTrace();
                    }
                }
            }

            if (jaData != null && jaData.length() != 0) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the UI thread.
                handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        new DailyLearnApi(activity, MainDrawerModel.this).postStoreAndWrong(
                                ApiRequests.buildUserDataParams(
                                        DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                        jaData.toString(),
                                        "saveStoreWrong"
                                ));
                        // Drops any still-queued post of this same runnable.
                        handler.removeCallbacks(this);
                    }
                };
                // Waits 10000 ms, that is ten seconds, before sending.
                handler.postDelayed(runnable, 10000);
            }
        }
    }

    @Override
    public void requestCompleted(JSONArray jaResponse, String postName) {

    }

    @Override
    public void requestCompleted(JSONObject joResponse, String postName) {
        // Only the upload reply is handled; replies with other names are ignored.
        if (joResponse != null && postName.equals("postStoreAndWrong")) {
            try {
                // Any result other than success leaves every record unsynced for the next upload.
                if (joResponse.getString("result").equals("success")) {
                    JSONArray jaTimestamps = joResponse.getJSONArray("timestampArray");
                    // The collected records that this sync sent, read once for all confirmations.
                    List<UserRecords> records = UserRecordsDao.findUnsynced();
                    // Each entry confirms one uploaded item by qid and type.
                    for (int i = 0; i < jaTimestamps.length(); i++) {
                        String id = jaTimestamps.getJSONObject(i).getString("qid");
                        String type = jaTimestamps.getJSONObject(i).getString("type");

                        if (type.equals("wrong")) {
                            // Wrong answers are marked under type daily, since only daily ones are
                            // uploaded.
                            UserRecordsDao.updateBoolField(Integer.parseInt(id), "daily",
                                    "isPostWrong",
                                    true);
                        } else if (type.equals("store")) {
                            // Store confirmations carry no record type, so each unsynced,
                            // collected, unposted record with that topicId is marked, whatever its
                            // type.
                            if (records != null) {
                                for (UserRecords record : records) {
                                    if (String.valueOf(record.topicId).equals(id)
                                            && record.isCollect && !record.isPostCollect) {
                                        UserRecordsDao.updateBoolField(Integer.parseInt(id),
                                                record.type,
                                                "isPostCollect",
                                                true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }

    /**
     * 考完试 Alert
     */
    public void setAfterExam() {
        // A user who chose to rest in the dialog below gets neither the date update nor the
        // dialog.
        if (!DailyLearnApp.storePrefs.getBoolean("userPushSleep", false)) {
            final String examName = DailyLearnApp.storePrefs.getString("name", "");
            // Without a stored exam name nothing happens.
            if (!examName.equals("")) {
                String examDate = DailyLearnApp.storePrefs.getString("date", "");

                final Date date = DateUtils.parseDate(examDate);
                // An unparseable exam date gives null and stops here.
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // afterExamDate is 28 days, four weeks, after the exam date, stored as
                    // yyyy-MM-dd.
                    calendar.add(Calendar.DAY_OF_MONTH, 28);
                    String afterExamDate = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");

                    SharedPreferences.Editor storeEditor = DailyLearnApp.storePrefs.edit();
                    storeEditor.putString("afterExamDate", afterExamDate);
                    storeEditor.commit();

                    // The dialog appears only when DateUtils.daysFromNow reports -1 or less for
                    // the exam date.
                    if (DateUtils.daysFromNow(examDate) <= -1) {
                        SharedPreferences.Editor storeEditorTemp = DailyLearnApp.storePrefs.edit();
                        // Besides marking the dialog as shown, this flag stops
                        // isShowInterviewAlert from returning true.
                        storeEditorTemp.putBoolean("showAfterExamAlert", true);
                        storeEditorTemp.commit();

                        new AlertDialog.Builder(activity)
                                .setTitle(examName + "结束啦")
                                .setMessage("接下来的学习计划是？")
                                .setPositiveButton("继续学习",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int i) {
                                                SharedPreferences.Editor storeEditor =
                                                        DailyLearnApp.storePrefs.edit();
                                                // Continuing turns daily pushes back on and clears
                                                // the rest flag.
                                                storeEditor.putBoolean("isStartDailyPush", true);
                                                storeEditor.putBoolean("userPushSleep", false);
                                                storeEditor.commit();
                                                Intent intent = new Intent(activity,
                                                        ProjectChooseActivity.class);
                                                // Passes the finished exam's name and the origin
                                                // AfterExam to the chooser.
                                                intent.putExtra("chooseOne", examName);
                                                intent.putExtra("from", "AfterExam");
                                                activity.startActivity(intent);
                                                dialogInterface.dismiss();
                                            }
                                        }
                                )
                                .setNegativeButton("先休息一下",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int i) {
                                                SharedPreferences.Editor storeEditor =
                                                        DailyLearnApp.storePrefs.edit();
                                                storeEditor.putBoolean("isStartDailyPush", false);
                                                // userPushSleep true makes later setAfterExam calls
                                                // return at once, and isStartDailyPush false stops
                                                // the daily branch of startPush.
                                                storeEditor.putBoolean("userPushSleep", true);
                                                storeEditor.commit();
                                                dialogInterface.dismiss();
                                            }
                                        }
                                ).create().show();
                    }
                }
            }
        }
    }

    /**
     * Start all daily-related notification push.
     * 启动每日通知推送
     */
    public void startPush() {
        // Interview mode takes priority: only the interview receiver is triggered, and the daily
        // reminders and cache copying below are skipped.
        if (DailyLearnApp.storePrefs.getBoolean("interviewOpened", false)) {
            Intent interviewIntent = new Intent(activity, InterviewReceiver.class);
            activity.sendBroadcast(interviewIntent);
        } else if (DailyLearnApp.storePrefs.getBoolean("isStartDailyPush", true)) {
            // The after-exam broadcast is sent only when an exam name is stored.
            if (!DailyLearnApp.storePrefs.getString("name", "").equals("")) {
                Intent afterExamIntent = new Intent(activity, AfterExamReceiver.class);
                activity.sendBroadcast(afterExamIntent);
            }
            // Explicit intents, so each broadcast goes straight to the named receiver class.
            Intent noticeAlarmIntent = new Intent(activity, NoticeAlarmReceiver.class);
            activity.sendBroadcast(noticeAlarmIntent);
            Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
            activity.sendBroadcast(alarmIntent);

            try {
                SharedPreferences.Editor storeEditor = DailyLearnApp.storePrefs.edit();
                // Copies the cached schedule and shizheng arrays into preferences; an absent or
                // empty array leaves the previously stored value untouched.
                if (DailyLearnApp.dailyCache != null) {
                    if (DailyLearnApp.dailyCache.has("schedule")) {
                        if (DailyLearnApp.dailyCache.getJSONArray("schedule").length() > 0) {
                            storeEditor.putString(
                                    "scheduleContents",
                                    DailyLearnApp.dailyCache.getJSONArray("schedule").toString()
                            );
                        }
                    }

                    if (DailyLearnApp.dailyCache.has("shizheng")) {
                        if (DailyLearnApp.dailyCache.getJSONArray("shizheng").length() > 0) {
                            storeEditor.putString(
                                    "scheduleNews",
                                    DailyLearnApp.dailyCache.getJSONArray("shizheng").toString()
                            );
                        }
                    }
                }

                storeEditor.commit();
            } catch (Exception e) {
                // A value under those keys that is not an array throws here, and the commit is
                // skipped.
                e.printStackTrace();
            }
        }
    }
}
