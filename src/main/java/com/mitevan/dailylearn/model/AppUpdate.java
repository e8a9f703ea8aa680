/*
 * Offers an in-app upgrade when the cached "androidUpgrade" config has a newer version, and then
 * downloads and installs it. showUpgrade checks the enable flag and compares version strings; on
 * confirmation it queues the APK with the system DownloadManager and registers a receiver for
 * download completion. When the download finishes successfully, the receiver checks that the file
 * carries this app's package name and signing certificates before opening the package installer.
 * The static downloadManager, downloadId and completeReceiver fields hold the state of the current
 * download between the click and the broadcast, and only the latest download is tracked.
 */
package com.mitevan.dailylearn.model;

import com.mitevan.lib_basic.volley.ServerSetting;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.mitevan.dailylearn.DailyLearnApp;

import java.io.File;
import java.util.Arrays;

public class AppUpdate {

    /**
     * These fields are set when the download button is clicked and read by the completion
     * receiver; a new download overwrites them.
     */
    private static DownloadManager downloadManager;
    private static Long downloadId;
    private static BroadcastReceiver completeReceiver;

    public static final String DOWNLOAD_FOLDER_NAME = "dailylearn";
    public static final String DOWNLOAD_FILE_NAME = "DailyLearn.apk";

    // 获取下载状态
    private static int getInt(long downloadId, String column) {
        // The query returns at most the row of this one download.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            // -1 is returned when the download has no row, for example after it was removed, and
            // callers treat it as an unknown status.
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(column));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    // 按数字逐段比较版本号
    private static int compareVersions(String a, String b) {
        // Parts are compared as numbers, and a missing part counts as "0". "1.10" vs "1.9" gives
        // 10 > 9, so it is positive; "2.0" vs "2" gives 0.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int cmp;
            try {
                cmp = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                // A part that is not a plain number, or too large for a long, is compared as text,
                // so "1.2b" vs "1.2a" is positive.
                cmp = sa.compareTo(sb);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    public static int getStatusById(long downloadId) {
        return getInt(downloadId, DownloadManager.COLUMN_STATUS);
    }

    // 校验安装包与当前应用的包名和签名一致
    private static boolean matchesAppSignature(Context context, String path) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reading the archive may return null for a missing or broken file, which is treated
            // as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The certificate arrays must be equal element by element and in the same order for
            // the install to go ahead.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 安装
    public static boolean install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);

        // Only a non-empty regular file is offered to the installer; otherwise nothing is started
        // and false is returned.
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may be the application or a receiver context,
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    // 升级
    public static void showUpgrade(final Context context) {

        String versionName = DailyLearnApp.appVersionName;
        String url = "";
        String is_enable = "false";

        // The three values are read in turn, and a failure keeps the defaults. If versionName is
        // missing, it stays equal to appVersionName, the comparison gives 0 and no dialog is
        // shown.
        try {
            url = DailyLearnApp.dailyCache.getJSONObject("androidUpgrade").getString("apkUrl");
            is_enable = DailyLearnApp.dailyCache.getJSONObject("androidUpgrade").getString("is_enable");
            versionName = DailyLearnApp.dailyCache.getJSONObject("androidUpgrade").getString("versionName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // is_enable must be the literal "true", and the versions are compared numerically,
        // component by component. The server version must be newer than the running one.
        if (is_enable.equals("true") && compareVersions(versionName, DailyLearnApp.appVersionName) > 0) {
            final String finalUrl = url;
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("有新版本更新，请下载升级")
                    .setCancelable(false)
                    .setPositiveButton("下载新版本",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SuppressLint({"InlinedApi", "NewApi"})
                                public void onClick(DialogInterface dialog, int which) {
                                    // The manager is kept in the static field because
                                    // getStatusById later uses it to query this download.
                                    downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ServerSetting.apply(finalUrl)));

                                    // A leftover APK with the same name is deleted first, since
                                    // the receiver checks the file at this fixed path.
                                    new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME), DOWNLOAD_FILE_NAME).delete();
                                    request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                    downloadId = downloadManager.enqueue(request);

                                    // An earlier receiver from a previous click is unregistered,
                                    // so at most one receiver is registered and only the latest
                                    // downloadId is acted on.
                                    if (completeReceiver != null) {
                                        context.getApplicationContext().unregisterReceiver(completeReceiver);
                                    }
                                    BroadcastReceiver receiver = new CompleteReceiver();
                                    completeReceiver = receiver;
                                    // Registering on the application context lets the receiver
                                    // outlive the dialog and its activity until the download
                                    // completes.
                                    context.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                    Toast.makeText(context.getApplicationContext(), "正在下载，请稍候……", Toast.LENGTH_SHORT).show();
                                }
                                class CompleteReceiver extends BroadcastReceiver {

                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // The broadcast fires for every finished download in the
                                        // system, so the id is matched against this app's
                                        // download.
                                        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                                        if (id == downloadId) {
                                            // Only the current receiver unregisters and clears the
                                            // field; an old instance does not remove a newer
                                            // receiver.
                                            if (completeReceiver == this) {
                                                context.getApplicationContext().unregisterReceiver(this);
                                                completeReceiver = null;
                                            }
                                            int downloadStatus = getStatusById(downloadId);

                                            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                                // This path matches the one given to
                                                // setDestinationInExternalPublicDir: the external
                                                // storage root, then the folder, then the file name.
                                                String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                        + File.separator + DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME;
                                                // The downloaded APK is installed only when its
                                                // package name and certificates match the running
                                                // app; otherwise the file is left in place without a
                                                // prompt.
                                                if (matchesAppSignature(context, apkPath)) {
                                                    install(context, apkPath);
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                    .setNegativeButton("暂不升级",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create().show();
        }
    }
}
