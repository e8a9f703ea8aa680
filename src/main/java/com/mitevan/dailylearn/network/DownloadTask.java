package com.mitevan.dailylearn.network;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.mitevan.lib_basic.volley.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into localPath, showing percent progress on the optional bar. A failed or
 * cancelled download leaves no file behind; the callback (optional) runs on the UI thread either
 * way, so callers check the file.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    public interface DownloadCallback {
        void onDownloadFinished();
    }

    private String url;
    private String localPath;
    private DownloadCallback callback;
    private ProgressBar progressBar;

    public DownloadTask(String url, String localPath, DownloadCallback callback, ProgressBar progressBar) {
        this.url = url;
        this.localPath = localPath;
        this.callback = callback;
        this.progressBar = progressBar;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(localPath);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.apply(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            int total = conn.getContentLength();
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len, done = 0;
            while ((len = in.read(buffer)) > 0 && !isCancelled()) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) publishProgress(done * 100 / total);
            }
            out.close();
            in.close();
            conn.disconnect();
            if (isCancelled()) file.delete();
            return !isCancelled();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressBar != null) progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (callback != null) callback.onDownloadFinished();
    }
}
