package com.mitevan.dailylearn.utils;

import android.os.SystemClock;

/**
 * Progress of a timed transition: getInterpolation() goes from 0 to exactly 1 over the duration
 * after start() (and an optional delay).
 */
public class InterpolatorUtil {

    public enum TInterpolatorType {
        ELinear
    }

    private int mDuration;
    private int mDelay;
    private long mStartTime;

    public void setAttrs(int duration, TInterpolatorType type, int delay) {
        mDuration = duration;
        mDelay = delay;
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis() + mDelay;
    }

    public float getInterpolation() {
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        if (elapsed <= 0) return 0f;
        if (mDuration <= 0 || elapsed >= mDuration) return 1f;
        return (float) elapsed / mDuration;
    }
}
