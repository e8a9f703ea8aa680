/*
 * Shows one image full screen with pinch zoom, taken either from a local file or from a URL loaded
 * through ImageManager. ImageLoadingListener moves the progress view and stores the loaded bitmap
 * in mLoadedImage, which SaveClickListener later passes to saveImage. ImageTapListener reads
 * mIsConfigurationChanged, which onConfigurationChanged sets. So a tap right after a rotation does
 * not close the screen.
 */
package com.mitevan.lib_basic.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.mitevan.lib_basic.ImageManager;
import com.mitevan.lib_basic.R;
import com.mitevan.lib_basic.ToastManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片缩放查看。网络图片由 extra "imgUrl" 给出；extra "bitmap" 为 "toscale" 时显示本地图片
 * scaleImagePath（调用方在启动前设置）。点击图片关闭，保存按钮把图片存入相册目录。
 * The listeners are the nested classes ImageLoadingListener, ImageTapListener and SaveClickListener.
 */
public class ScaleImageActivity extends Activity {

    /**
     * Static, so it must be set before the activity starts, and it stays set for later launches
     * until it is overwritten.
     */
    public static String scaleImagePath;

    View mProgressBar;
    /**
     * Stays null until an image is decoded or loaded, and saveImage relies on that null to report
     * that the image is not ready.
     */
    Bitmap mLoadedImage;
    boolean mIsConfigurationChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_image);

        PhotoView photoView = (PhotoView) findViewById(R.id.scale_image_pv);
        mProgressBar = findViewById(R.id.scale_image_progress);
        photoView.setOnViewTapListener(new ImageTapListener(this));
        findViewById(R.id.scale_image_save).setOnClickListener(new SaveClickListener(this));

        String imgUrl = getIntent().getStringExtra("imgUrl");
        // The local-file mode wins over imgUrl when both extras are present. When neither is
        // given, no image is requested.
        if ("toscale".equals(getIntent().getStringExtra("bitmap"))) {
            mProgressBar.setVisibility(View.GONE);
            // decodeFile returns null for an unreadable or undecodable path. The view then stays
            // empty, and a later save shows the not-loaded toast.
            mLoadedImage = BitmapFactory.decodeFile(scaleImagePath);
            photoView.setImageBitmap(mLoadedImage);
        } else if (imgUrl != null) {
            // The listener holds the activity and the view, so the callbacks can update both the
            // progress view and mLoadedImage.
            ImageManager.displayImage(this, imgUrl, new ImageLoadingListener(this, photoView));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only set here and only cleared by a tap, so it survives any number of rotations until
        // the next tap.
        mIsConfigurationChanged = true;
    }

    /**
     * 保存到 Pictures/dailylearn
     */
    void saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            ToastManager.showToast(this, "图片尚未加载完成");
            return;
        }
        // Public Pictures directory on external storage, so the file stays after the app is
        // removed.
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "dailylearn");
        // Named by the current millisecond, so two saves give two files, for example
        // 1500000000000.jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            // The mkdirs result is not checked. If the folder is missing, opening the stream
            // throws and the failure toast is shown.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. Any exception in these steps lands in the
            // catch.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            ToastManager.showToast(this, "图片已保存至 " + file.getAbsolutePath());
        } catch (Exception e) {
            ToastManager.showToast(this, "保存失败");
        }
    }

    static class ImageLoadingListener
            implements ImageManager.LoadingListener
    {
        final ScaleImageActivity activity;
        final PhotoView imageView;

        ImageLoadingListener(ScaleImageActivity activity, PhotoView imageView)
        {
            this.activity = activity;
            this.imageView = imageView;
        }

        public void onLoadingComplete(String url, Bitmap bitmap)
        {
            // The bitmap is kept on the activity so the save click can write out the loaded image.
            activity.mProgressBar.setVisibility(View.GONE);
            activity.mLoadedImage = bitmap;
            imageView.setImageBitmap(bitmap);
        }

        /**
         * A failed load leaves mLoadedImage as it was, so saving still reports the image as not
         * loaded.
         */
        public void onLoadingFailed()
        {
            activity.mProgressBar.setVisibility(View.GONE);
        }

        public void onLoadingStarted()
        {
            // Shown when loading begins and hidden by both the complete and the failed callback.
            activity.mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    static class ImageTapListener
            implements PhotoViewAttacher.OnViewTapListener
    {
        final ScaleImageActivity activity;

        ImageTapListener(ScaleImageActivity activity)
        {
            this.activity = activity;
        }

        /**
         * The first tap after a configuration change only clears the flag. Any later tap closes the
         * activity.
         */
        public void onViewTap(View view, float x, float y)
        {
            if (activity.mIsConfigurationChanged)
                activity.mIsConfigurationChanged = false;
            else
                activity.finish();
        }
    }

    static class SaveClickListener
            implements View.OnClickListener
    {
        final ScaleImageActivity activity;

        SaveClickListener(ScaleImageActivity activity)
        {
            this.activity = activity;
        }

        public void onClick(View view)
        {
            // The enter and exit calls bracket the save so the trace engine records this click.
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Saves the bitmap stored by the loading callback.
            activity.saveImage(activity.mLoadedImage);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
