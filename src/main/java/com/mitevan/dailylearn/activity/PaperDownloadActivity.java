/*
 * Displays a PDF sheet and can mail it as an attachment. The sheet is downloaded once into the
 * app's internal files directory, and later visits reuse that copy. onCreate either loads the
 * cached file into the PDFView right away, or starts a DownloadTask for the "paperUrl" extra. The
 * task writes to pdfPath, updates downloadBar and calls back to show the viewer. On Up, the
 * options menu cancels a running download. For the email item, it copies the cached file to
 * external storage before sharing it.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.FileMange;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.network.DownloadTask;
import com.joanzapata.pdfview.PDFView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PaperDownloadActivity extends android.support.v7.app.ActionBarActivity {

    String paperUrl;
    PDFView pdfView;
    String pdfPath;
    ProgressBar downloadBar;
    TextView progressText;
    DownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paperdownload);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("标准申论作文纸");
        NightMode.setTitleColor(this);

        downloadBar = (ProgressBar)findViewById(R.id.paper_download_bar);
        progressText = (TextView)findViewById(R.id.tv_progress);
        pdfView = (PDFView)findViewById(R.id.pdfview);

        // The path is fixed, and the existence check below treats any file already there as the
        // finished sheet.
        pdfPath = getApplicationContext().getFilesDir().getAbsolutePath()+"/paper.pdf";
        // getExtras() is assumed non-null, so the activity must be started with extras carrying
        // "paperUrl".
        paperUrl = getIntent().getExtras().getString("paperUrl");

        File file = new File(pdfPath);

        if (file.exists()) {

            progressText.setVisibility(View.GONE);
            downloadBar.setVisibility(View.GONE);
            pdfView.fromFile(file).load();
            pdfView.setVisibility(View.VISIBLE);
        } else {

            // 开始下载
            downloadTask = new DownloadTask(paperUrl,pdfPath,new DownloadTask.DownloadCallback() {

                @Override
                public void onDownloadFinished() {

                    // Hides the progress widgets and shows the viewer even if no file appeared;
                    // the file is loaded only when it exists.
                    progressText.setVisibility(View.GONE);
                    downloadBar.setVisibility(View.GONE);
                    File pdfFile = new File(pdfPath);
                    if (pdfFile.exists()) {
                        pdfView.fromFile(pdfFile).load();
                    }
                    pdfView.setVisibility(View.VISIBLE);
                }
            },downloadBar);
            downloadTask.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paper_download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up cancels a download that is still running, with interruption, so the task does not
            // keep going after the screen closes.
            case android.R.id.home:

                // 若下载任务没有完成
                if (downloadTask != null &&
                        downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                    downloadTask.cancel(true);
                finish();
                break;
            case R.id.menuitem_email:

                // Nothing happens until the sheet has been downloaded.
                if (new File(pdfPath).exists()) {
                    File path;

                    // 是否有外置存储设备
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        path = Environment.getExternalStorageDirectory();

                    } else {
                        Toast.makeText(PaperDownloadActivity.this,
                                "无外置存储设备，无法添加附件", Toast.LENGTH_SHORT).show();
                        // Leaves the switch without sending anything.
                        break;
                    }

                    // The copy goes to the external storage root because the mail app is handed a
                    // file URI and cannot read the app's private files directory; if the copy
                    // fails, no chooser appears and no message is shown.
                    File attach = new File(path, "作文纸.pdf");
                    // 复制文件附件至外部存储
                    if (FileMange.copyFile(pdfPath, attach.getAbsolutePath())) {

                        // 发送邮件
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/octet-stream");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "作文纸");
                        intent.putExtra(Intent.EXTRA_TEXT, "请打印作文纸");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attach));
                        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PaperDownloadActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PaperDownloadActivity");
        MobclickAgent.onResume(this);
    }
}
