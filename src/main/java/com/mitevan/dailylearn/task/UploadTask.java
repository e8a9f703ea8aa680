package com.mitevan.dailylearn.task;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Uploads the essay archive for UploadActivity, then closes it with RESULT_OK, or with
 * RESULT_CANCELED after a failure toast.
 */
public class UploadTask extends com.mitevan.dailylearn.util.UploadTask {

    private Activity activity;

    public UploadTask(Activity activity, ProgressBar progressBar, String filePath, String targetName) {
        super(null, progressBar, null, filePath, targetName);
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("Success")) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            Toast.makeText(activity, "上传失败，请重试", Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
