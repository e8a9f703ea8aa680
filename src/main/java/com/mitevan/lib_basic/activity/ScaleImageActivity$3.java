package com.mitevan.lib_basic.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ScaleImageActivity$3
        implements View.OnClickListener
{
    final ScaleImageActivity activity;

    ScaleImageActivity$3(ScaleImageActivity scaleimageactivity)
    {
        activity = scaleimageactivity;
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
