package com.mitevan.dailylearn.network;

import android.widget.ProgressBar;

import com.mitevan.lib_basic.DownloadAsyncTask;

/**
 * Downloads url into localPath, showing percent progress on the optional bar. A failed or
 * cancelled download leaves no file behind; the callback (optional) runs on the UI thread either
 * way, so callers check the file.
 */
public class DownloadTask extends DownloadAsyncTask {

    public interface DownloadCallback {
        void onDownloadFinished();
    }

    public DownloadTask(String url, String localPath, final DownloadCallback callback, final ProgressBar progressBar) {
        super(url, localPath, callback == null ? null : new FinishListener() {
            public void onFinished() {
                callback.onDownloadFinished();
            }
        }, progressBar == null ? null : new ProgressListener() {
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
            }
        });
    }
}
