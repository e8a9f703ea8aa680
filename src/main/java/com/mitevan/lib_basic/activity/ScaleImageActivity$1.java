package com.mitevan.lib_basic.activity;

import android.graphics.Bitmap;

import com.mitevan.lib_basic.ImageManager;

import uk.co.senab.photoview.PhotoView;

class ScaleImageActivity$1
        implements ImageManager.LoadingListener
{
    final ScaleImageActivity activity;
    final PhotoView imageView;

    ScaleImageActivity$1(ScaleImageActivity scaleimageactivity, PhotoView photoview)
    {
        activity = scaleimageactivity;
        imageView = photoview;
    }

    public void onLoadingComplete(String s, Bitmap bitmap)
    {
        // 8 is View.GONE. The bitmap is kept on the activity so the save click can write out the
        // loaded image.
        activity.mProgressBar.setVisibility(8);
        activity.mLoadedImage = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void onLoadingFailed()
    {
        // 8 is View.GONE.
        activity.mProgressBar.setVisibility(8);
    }

    public void onLoadingStarted()
    {
        // 0 is View.VISIBLE.
        activity.mProgressBar.setVisibility(0);
    }
}
