/*
 * Shows a progress bar while an UploadTask sends the file at filePath under targetName, both read
 * from the intent extras in onCreate. onStart creates and starts the task only once per activity
 * instance. While the task is RUNNING, both the back key and the Up button ask for confirmation.
 * Confirming cancels the task, deletes every file in filePath's parent directory, sets result code
 * 9 and finishes. When the task is not running, both simply finish.
 */
package com.mitevan.dailylearn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.task.UploadTask;
import com.mitevan.dailylearn.model.NightMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UploadActivity extends android.support.v7.app.ActionBarActivity {

    ProgressBar progressBar;
    String filePath;
    String targetName;
    String repeat;
    /**
     * Null until the first onStart, then kept, so that later onStart calls do not start a second
     * upload.
     */
    UploadTask uploadTask;

    // Handle the confirmation of existing task
    @Override
    public void onBackPressed() {

        // Only a RUNNING task brings up the dialog; a pending or finished task lets back close the
        // screen at once.
        if (
                uploadTask != null &&
                uploadTask.getStatus() == AsyncTask.Status.RUNNING
        ) {
            new AlertDialog.Builder(this)
                    .setTitle("中断上传")
                    .setMessage("现在退出就上传失败了哦~\n真的要退出吗？")
                    .setPositiveButton("是的！", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            uploadTask.cancel(true);

                            // Release the cache files
                            File [] files = new File(filePath).getParentFile().listFiles();
                            for (int j = 0; j < files.length; j++) {
                                files[j].delete();
                            }

                            // Close uploadActivity
                            setResult(9);
                            finish();
                        }
                    })
                    .setNegativeButton("还是不退了吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create()
                    .show();

            return;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("正在上传");

        // Change title color
        NightMode.setTitleColor(this);

        progressBar = (ProgressBar) findViewById(R.id.upload_bar);

        // Initailize
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with them or onCreate throws.
        filePath = extras.getString("filePath");
        targetName = extras.getString("targetName");
        repeat = extras.getString("repeat");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Same confirmation flow as onBackPressed, repeated for the action bar Up button.
        if (item.getItemId() == android.R.id.home) {
            if (
                    uploadTask != null &&
                            uploadTask.getStatus() == AsyncTask.Status.RUNNING
                    ) {
                new AlertDialog.Builder(this)
                        .setTitle("中断上传")
                        .setMessage("现在退出就上传失败了哦~\n真的要退出吗？")
                        .setPositiveButton("是的！", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                uploadTask.cancel(true);

                                // Release the cache files
                                File [] files = new File(filePath).getParentFile().listFiles();
                                for (int j = 0; j < files.length; j++) {
                                    files[j].delete();
                                }

                                // Close uploadActivity
                                setResult(9);
                                finish();
                            }
                        })
                        .setNegativeButton("还是不退了吧", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible again; the null check keeps it to
        // one task.
        if (uploadTask == null) {
            uploadTask = new UploadTask(UploadActivity.this, progressBar, filePath, targetName);
            // The task gets its inputs from the constructor, so execute is passed an empty array.
            uploadTask.execute(new String[0]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UploadActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UploadActivity");
        MobclickAgent.onResume(this);
    }
}
