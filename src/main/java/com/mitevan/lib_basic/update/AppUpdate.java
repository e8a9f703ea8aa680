/*
 * Checks the global settings for a newer app version and, when one is found, shows an update
 * dialog whose update button starts an APK download. checkNewAppVersion drives the flow: it reads
 * the "new_version" settings object, parses it into NewVersion, compares versions and calls
 * showUpGrade. The dialog then calls downloadApk, which may set AppDownload's file name before
 * handing off the download.
 */
package com.mitevan.lib_basic.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mitevan.lib_basic.AppDownload;
import com.mitevan.lib_basic.GlobalSettingManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.gson.GsonManager;

import org.json.JSONObject;

public class AppUpdate {

    public static void showUpGrade(final Context context, NewVersion newVersion) {

        if (newVersion != null) {

            final String app_version = newVersion.getApp_version();
            final String appUrl = newVersion.getTarget_url();
            String msg = "大小：" + newVersion.getSize() + "\n"
                    + "更新内容：" + "\n"
                    + newVersion.getNotice_text();

            // A forced update offers only the update button, while the optional one adds a button
            // that just dismisses. Both dialogs are non-cancelable, so back presses or outside
            // taps cannot close them.
            if (newVersion.getForce_update()) {

                new AlertDialog.Builder(context)
                        .setTitle("新版本 " + app_version)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("这就更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                downloadApk(context, appUrl);
                            }
                        })
                        .create()
                        .show();

            } else {

                new AlertDialog.Builder(context)
                        .setTitle("新版本 " + app_version)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("这就更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                downloadApk(context, appUrl);
                            }
                        })
                        .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    private static String getApkName(Context context) {

        String name = "";
        String packageName = context.getPackageName();

        if (packageName == null) {

            return "";
        } else if (packageName.contains("dailylearn")) {

            name = "示例应用_" + String.valueOf(System.currentTimeMillis()) + ".apk";
        }

        return name;
    }

    public static void downloadApk(Context context, String appUrl) {

        String apkName = getApkName(context);

        // An empty name leaves AppDownload.DOWNLOAD_FILE_NAME unchanged, so it keeps whatever
        // value was last assigned to that static.
        if (apkName != null && apkName.length() != 0) {

            AppDownload.DOWNLOAD_FILE_NAME = apkName;
        }

        AppDownload.downloadApk(context, appUrl);
    }

    public static boolean checkNewAppVersion(Context context, String currentVersion) {

        try {

            JSONObject settings = GlobalSettingManager.getGlobalSetting(context);
            // getJSONObject throws when the key is missing or not an object, which lands in the
            // catch below and makes the check return false.
            NewVersion newVersion = GsonManager.getModel(settings.getJSONObject("new_version"),
                    NewVersion.class);

            if (newVersion == null) {

                return false;
            }

            int result = Utils.compareVersion(newVersion.getApp_version(),
                    currentVersion);

            // Only a compareVersion result of exactly 1 shows the dialog and returns true; any
            // other result returns false without showing anything.
            if (result == 1) {

                showUpGrade(context, newVersion);
                return true;
            } else {

                return false;
            }

        } catch (Exception ignored) {

        }

        return false;
    }

}
