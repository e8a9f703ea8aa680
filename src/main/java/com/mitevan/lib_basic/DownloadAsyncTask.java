/*
 * On the background thread, downloads the URL returned by ServerSetting.apply to mFilePath,
 * publishing whole percentages when the response gives a length. A non-200 status, any exception
 * or a cancellation deletes the file and yields false. onPostExecute hands no result to the
 * FinishListener, so callers check the file to tell success from failure.
 */
package com.mitevan.lib_basic;

import android.os.AsyncTask;

import com.mitevan.lib_basic.volley.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 filePath；下载失败或取消时不留下文件，结束后（成功或失败）回调 FinishListener
 */
public class DownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    public interface FinishListener {
        void onFinished();
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }

    private String mUrl;
    private String mFilePath;
    private FinishListener mFinishListener;
    private ProgressListener mProgressListener;

    public DownloadAsyncTask(String url, String filePath, FinishListener finishListener,
                             ProgressListener progressListener) {
        mUrl = url;
        mFilePath = filePath;
        mFinishListener = finishListener;
        mProgressListener = progressListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(mFilePath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerSetting.apply(mUrl)).openConnection();
            // Timeouts throw and land in the catch below, where they count as a failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Deleting here also removes a file left at this path by an earlier download.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                file.delete();
                return false;
            }
            // Parent directories are created only after a 200 response.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // This is -1 when no length is sent, which skips progress; e.g. 4096 of 8192 bytes
            // reports 50.
            int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                long done = 0;
                // Cancellation is checked after each read, so the chunk just read is not written
                // once the task is cancelled.
                while ((len = in.read(buffer)) != -1 && !isCancelled()) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is a long, so done * 100 does not overflow past about 21 MB as an
                        // int product would.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            if (isCancelled()) {
                file.delete();
            }
            return !isCancelled();
        } catch (Exception e) {
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressListener != null) {
            mProgressListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mFinishListener != null) {
            mFinishListener.onFinished();
        }
    }
}
