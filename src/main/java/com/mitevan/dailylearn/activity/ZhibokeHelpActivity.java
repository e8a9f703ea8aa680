/*
 * Shows a help screen for the live course. When the launching intent carries a tip image URL, the
 * GIF it points to is cached under the app's private files directory and played in a GifView;
 * otherwise a static ImageView is shown. onCreate either reads the cached file or calls
 * downloadGif, which fetches to the same localPath and fills the GifView from its completion
 * callback. Umeng page tracking is paired in onResume and onPause.
 */
package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.FileMange;
import com.mitevan.dailylearn.network.DownloadTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ZhibokeHelpActivity extends android.support.v7.app.ActionBarActivity {

    ImageView helpImageView;
    GifView gifView;
    String tipImageUrl, localPath, fileName, gifDir;
    DownloadTask downloadTask;
    LinearLayout gifContainer;

    /**
     * Starts an asynchronous DownloadTask that writes tipImageUrl to localPath, so onCreate must
     * set both fields before calling this. The last constructor argument is passed as null.
     */
    private void downloadGif() {
        downloadTask = new DownloadTask(tipImageUrl, localPath, new DownloadTask.DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                final File file = new File(localPath);

                // The callback swaps to the GIF only when the file exists after the download, so a
                // failed download leaves both views as the layout set them. Unlike the cached
                // path, this path passes no container size to the GifView.
                if (file.exists()) {
                    helpImageView.setVisibility(View.GONE);
                    gifView.setVisibility(View.VISIBLE);
                    FileInputStream fileInputStream;
                    try {
                        fileInputStream = new FileInputStream(file);
                        gifView.setGifImage(fileInputStream);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, null);
        downloadTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiboke_help);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("说明一下");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

        helpImageView = (ImageView) findViewById(R.id.zhiboke_help_iv);
        gifView = (GifView) findViewById(R.id.zhiboke_help_gif);
        gifContainer = (LinearLayout) findViewById(R.id.zhiboke_help_ll);

        //从Activity传gif图像url至此
        tipImageUrl = getIntent().getStringExtra("tipImage");

        // A null or empty URL skips all caching and shows the static help image.
        if ((tipImageUrl != null) && (!tipImageUrl.equals(""))) {

            // The cache name is the last path segment of the URL, so '.../img/tip.gif' gives
            // 'tip.gif', and two URLs ending in the same name share one cached file.
            fileName = tipImageUrl.substring(tipImageUrl.lastIndexOf("/") + 1);
            gifDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/zhiboke_gif/";
            //make directory
            FileMange.mkDir(gifDir);
            localPath = gifDir + fileName;

            File file = new File(localPath);

            // A cached file is reused without any download, and nothing beyond its name ties it to
            // the current URL.
            if (file.exists()) {

                // When the name of the file on disk differs from the derived name, the file is
                // deleted and fetched again.
                if (file.getName().equals(fileName)) {
                    helpImageView.setVisibility(View.GONE);
                    gifView.setVisibility(View.VISIBLE);
                    FileInputStream fileInputStream;
                    try {
                        fileInputStream = new FileInputStream(file);
                        gifView.setGifImage(fileInputStream);

                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // The container's width and height are zero until layout has run, so the
                        // GIF size is set from a one-shot global layout listener. Removing the
                        // listener first stops it from resizing the GIF on every later layout
                        // pass.
                        gifContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                gifContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                gifView.setShowDimension(gifContainer.getWidth(), gifContainer.getHeight());
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    file.delete();
                    downloadGif();
                }
            } else {
                downloadGif();
            }
        } else {
            helpImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId()==android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZhibokeHelpActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZhibokeHelpActivity");
        MobclickAgent.onResume(this);
    }
}
