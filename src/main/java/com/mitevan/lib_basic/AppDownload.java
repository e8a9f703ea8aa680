/*
 * Downloads url into update.apk under the app's external files directory, then opens the system
 * package installer on it. A toast marks the start, and another marks any failure.
 */
package com.mitevan.lib_basic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 下载安装包，下载完成后打开安装界面
 */
public class AppDownload {

    public static String DOWNLOAD_FILE_NAME = "update.apk";

    public static void downloadApk(final Context context, String url) {
        final File apk = new File(context.getExternalFilesDir(null), DOWNLOAD_FILE_NAME);
        ToastManager.showToast(context, "正在下载，请稍候……");
        new DownloadAsyncTask(url, apk.getAbsolutePath(), new DownloadAsyncTask.FinishListener() {
            @Override
            public void onFinished() {
                // The listener gets no result, so success is read from the file size; a missing or
                // deleted file has length 0.
                if (apk.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    ToastManager.showToast(context, "下载失败，请稍后重试");
                }
            }
        }, null).execute();
    }
}
