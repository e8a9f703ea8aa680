package com.mitevan.lib_basic.activity;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class ScaleImageActivity$2
        implements PhotoViewAttacher.OnViewTapListener
{
    final ScaleImageActivity activity;

    ScaleImageActivity$2(ScaleImageActivity scaleimageactivity)
    {
        activity = scaleimageactivity;
    }

    /**
     * The first tap after a configuration change only clears the flag. Any later tap closes the
     * activity.
     */
    public void onViewTap(View view, float f, float f1)
    {
        if (activity.mIsConfigurationChanged)
            activity.mIsConfigurationChanged = false;
        else
            activity.finish();
    }
}
