/*
 * Shows three startup pop-ups on a MainDrawerActivity, each built from a section of the same
 * server JSON object passed in as latest: an interview reminder, a live-class-starting-soon notice
 * and a one-time live-class promotion banner. Each method reads its own section and returns
 * quietly when a needed key or value is missing, since any JSONException is caught and printed.
 * State is shared through DailyLearnApp.storePrefs, where flags and timestamps are saved so that
 * pop-ups already shown are remembered. The activity also receives fields (liveAdId, promptDialog,
 * adShowing, adClicked) that the banner code sets for it.
 */
package com.mitevan.dailylearn.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.activity.ZhibokeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertManager {

    // 面试提醒
    public static void interviewAlert(final MainDrawerActivity activity, JSONObject latest) {

        // A missing "interview" object, or any missing string inside it, lands in the catch below,
        // so the dialog is skipped without an error reaching the caller.
        try {
            JSONObject interview = latest.getJSONObject("interview");

            // The timestamp is saved before the dialog is built, so it is stored even when the
            // activity is finishing or when a later getString throws and no dialog appears.
            SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
            editor.putLong("interviewAlertTimestamp", interview.getLong("timestamp"));
            editor.commit();

            // Showing a dialog on a finishing activity would attach it to a window that is going
            // away, so the dialog is built only while the activity is alive.
            if (!activity.isFinishing()){
                new AlertDialog.Builder(activity)
                        .setTitle(interview.getString("title"))
                        .setMessage(interview.getString("iosMessage"))
                        .setPositiveButton(interview.getString("confirmText"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Confirming opens the left drawer and then clicks the
                                        // interview tab, which takes the user straight to the
                                        // interview section.
                                        activity.drawerLayout.openDrawer(activity.leftDrawer);
                                        activity.interviewTab.performClick();
                                    }
                                })
                        .setNegativeButton(interview.getString("cancelText"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create().show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 直播课即将开始
    public static void zhibokeStartAlert(final MainDrawerActivity activity, JSONObject latest) {

        // Without a "zhiboke" array nothing happens; an empty array returns at the next check.
        if (latest.has("zhiboke")) {
            try {
                JSONArray zhiboke = latest.getJSONArray("zhiboke");
                if (zhiboke.length() == 0)
                    return;

                final String zhibokeId = zhiboke.getJSONObject(0).getString("zhiboke_id");
                final String courseId = zhiboke.getJSONObject(0).getString("course_id");

                // The "already alerted" key is built only from the first entry's zhiboke_id and
                // course_id, so once any alert has been shown this whole block is skipped for as
                // long as that first entry stays the same.
                if (!DailyLearnApp.storePrefs.getBoolean("zhiboke_alert_" + zhibokeId + "_"
                        + courseId, false)) {

                    for (int i = 0; i < zhiboke.length(); i++) {
                        String starttime = zhiboke.getJSONObject(i).getString("starttime");
                        String endtime = zhiboke.getJSONObject(i).getString("endtime");
                        final String entryZhibokeId = zhiboke.getJSONObject(i).getString("zhiboke_id");

                        // The pattern parses times such as "2015-03-01 19:30:00" in the device's
                        // default time zone.
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // half is the current time plus 1800000 ms, that is 30 minutes ahead.
                        Date half = new Date(System.currentTimeMillis() + 1800000);
                        Date now = new Date(System.currentTimeMillis());

                        try {
                            Date start = sf.parse(starttime);
                            Date end = sf.parse(endtime);

                            Calendar startCal = Calendar.getInstance();
                            Calendar endCal = Calendar.getInstance();
                            Calendar nowCal = Calendar.getInstance();
                            Calendar halfCal = Calendar.getInstance();

                            startCal.setTime(start);
                            endCal.setTime(end);
                            nowCal.setTime(now);
                            halfCal.setTime(half);

                            int startCompareCrt = startCal.compareTo(halfCal);
                            int endCompareCrt = endCal.compareTo(nowCal);

                            // An entry qualifies when it starts within the next 30 minutes or has
                            // already started, and has not yet ended. With now at 10:00, a class
                            // from 10:20 to 11:00 qualifies, one starting at 10:40 does not, and
                            // one that ended at 09:50 does not.
                            if (startCompareCrt <= 0 && endCompareCrt >= 0) {
                                // The dialog text comes from the cached config, not from latest;
                                // if "alertList" is missing, the JSONException leaves the loop and
                                // no alert is shown.
                                JSONObject alertList = DailyLearnApp.dailyCache.getJSONObject("alertList");
                                if (alertList.has("zhiboke_near")) {
                                    if (!activity.isFinishing()){
                                        JSONObject zhibokeNear = alertList.getJSONObject("zhiboke_near");
                                        // The "button" array gives the negative label at index 0
                                        // and the positive label at index 1; the positive button
                                        // opens the qualifying entry's own live class.
                                        new AlertDialog.Builder(activity)
                                                .setTitle(zhibokeNear.getString("title"))
                                                .setMessage(zhibokeNear.getString("content"))
                                                .setPositiveButton(
                                                        zhibokeNear.getJSONArray("button").getString(1),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                DailyLearnApp.logFlurryEvent("LiveView", "Entry", "Alert");

                                                                Intent intent = new Intent(activity, ZhibokeActivity.class);
                                                                intent.putExtra("zhiboke_id", entryZhibokeId);
                                                                activity.startActivity(intent);
                                                            }
                                                        })
                                                .setNegativeButton(
                                                        zhibokeNear.getJSONArray("button").getString(0),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .create().show();

                                        // The flag is written only after a dialog is shown, so a
                                        // finishing activity or a missing "zhiboke_near" leaves it
                                        // unset and the check runs again next time.
                                        SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                                        editor.putBoolean("zhiboke_alert_" + zhibokeId + "_" + courseId, true);
                                        editor.commit();
                                        // Only the first qualifying entry gets a dialog.
                                        break;
                                    }
                                }
                            }

                        } catch (ParseException e) {
                            // A time that fails to parse skips only this entry, and the loop goes
                            // on to the next.
                            e.printStackTrace();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // 直播课程推广广告
    public static void zhibokeTuiguangAlert(final MainDrawerActivity activity, JSONObject latest) {

        // The promotion needs both a live activity and a "zbk_tuiguang" object in latest.
        if (!activity.isFinishing() && latest.has("zbk_tuiguang")) {
            try {
                JSONObject zbk = latest.getJSONObject("zbk_tuiguang");

                // An empty object shows nothing, and the showZBKBanner flag limits the banner to
                // one showing per install, because it is set at the end of this block.
                if (zbk.length() != 0 &&
                        !DailyLearnApp.storePrefs.getBoolean("showZBKBanner", false)) {
                    final String zid = zbk.getString("id");
                    final String image = zbk.getString("image");

                    // The ad id is the image file name without its extension, so
                    // ".../img/ad_42.png" gives "ad_42". A name without a '.' is taken whole.
                    int nameStart = image.lastIndexOf("/") + 1;
                    int nameEnd = image.lastIndexOf(".");
                    activity.liveAdId = image.substring(nameStart,
                            nameEnd < nameStart ? image.length() : nameEnd);

                    // The dialog is shown before setContentView because AlertDialog installs its
                    // own content when first shown, which would replace a custom layout set
                    // earlier.
                    activity.promptDialog = new AlertDialog.Builder(activity).create();
                    activity.promptDialog.show();
                    Window w = activity.promptDialog.getWindow();
                    w.setContentView(R.layout.alert_banner_tg);

                    ImageView zbk_banner_tg_iv = (ImageView) w.findViewById(R.id.zhiboke_banner_tg_iv);

                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int ScreenWidth = dm.widthPixels;
                    // The image is 80% of the screen width and keeps a 512:622 width-to-height
                    // ratio. On a 1080 px wide screen the width is 864 and the height is 864 * 622
                    // / 512 = 1049 after integer division.
                    zbk_banner_tg_iv.getLayoutParams().width = (int) (ScreenWidth * 0.8);
                    zbk_banner_tg_iv.getLayoutParams().height = (int) (ScreenWidth * 0.8) * 622 / 512;

                    activity.apiClient.displayImage(image, zbk_banner_tg_iv);
                    DailyLearnApp.logFlurryEvent("AdsShow", "AdsID", "LiveAds_" + activity.liveAdId);

                    // adShowing marks the banner as visible on the activity; adClicked, set in the
                    // click handler, marks that the user tapped it.
                    activity.adShowing = true;
                    zbk_banner_tg_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.adClicked = true;

                            DailyLearnApp.logFlurryEvent("LiveView", "Entry", "LiveAds_" + activity.liveAdId);
                            DailyLearnApp.logFlurryEvent("AdsClick", "AdsID", "LiveAds_" + activity.liveAdId);

                            Intent intent = new Intent(activity, ZhibokeActivity.class);
                            intent.putExtra("zhiboke_id", zid);
                            // The live class opens for a result with request code 12, so the
                            // result goes back to the activity's onActivityResult.
                            activity.startActivityForResult(intent, 12);

                            activity.promptDialog.dismiss();
                        }
                    });

                    // The flag is set as soon as the banner is shown, whether or not it is tapped.
                    SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                    editor.putBoolean("showZBKBanner", true);
                    editor.commit();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
