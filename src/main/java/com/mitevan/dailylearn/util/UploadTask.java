/*
 * Sends one file by HTTP PUT on a background thread, streaming it in 8 KB chunks and publishing
 * the percent sent after each chunk; onProgressUpdate copies that percent to the bar and text on
 * the UI thread, and onPostExecute hands the result string to the listener. The URL is FILE_HOST
 * plus remotePath, passed through ServerSetting.apply. doInBackground ignores its params, since
 * everything comes from the constructor, and cancelling stops the copy loop and makes the result
 * "Fail".
 */
package com.mitevan.dailylearn.util;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.lib_basic.volley.ServerSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a local file to the file store under remotePath (HTTP PUT), showing progress on the
 * optional bar and percent text. The listener gets "Success" or "Fail".
 */
public class UploadTask extends AsyncTask<String, Integer, String> {

    /** The app's file host: archives uploaded under a path are downloadable from the same URL. */
    public static final String FILE_HOST = "http://dl.cdn.studyapp.example";

    public interface UploadListener {
        void onUploadFinished(String result);
    }

    private UploadListener listener;
    private ProgressBar progressBar;
    private TextView percentText;
    private String localPath;
    private String remotePath;

    public UploadTask(UploadListener listener, ProgressBar progressBar, TextView percentText,
                      String localPath, String remotePath) {
        this.listener = listener;
        this.progressBar = progressBar;
        this.percentText = percentText;
        this.localPath = localPath;
        this.remotePath = remotePath;
    }

    @Override
    protected String doInBackground(String... params) {
        File file = new File(localPath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerSetting.apply(FILE_HOST + remotePath)).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            // Fixed-length streaming sends the body as it is written instead of buffering it all,
            // and takes the length up front from the file size.
            conn.setFixedLengthStreamingMode((int) file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) > 0 && !isCancelled()) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Percent is bytes sent times 100 over the file size, e.g. 16384 of 40000
                    // bytes gives 40; done is a long, so the product cannot overflow.
                    publishProgress((int) (done * 100 / Math.max(1, file.length())));
                }
            }
            // Reading the response code completes the exchange; any 2xx code such as 200, 201 or
            // 204 counts, unless the task was cancelled.
            int code = conn.getResponseCode();
            return !isCancelled() && code / 100 == 2 ? "Success" : "Fail";
        } catch (Exception e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            // The connection is released on every path, including exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressBar != null) progressBar.setProgress(values[0]);
        if (percentText != null) percentText.setText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) listener.onUploadFinished(result);
    }
}
