/*
 * Drives a periodic tick from a java.util.Timer whose background thread posts messages to a
 * Handler. The listener therefore runs on the thread that constructed the TimerUtil. Each tick
 * either counts up from zero or decrements the countdown length and reports what remains. Once the
 * countdown goes below zero, the timer stops itself. Settings are plain fields, so set them before
 * starting.
 */
package com.mitevan.lib_basic;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用计时器，支持计时、倒计时等功能
 */
public class TimerUtil {

    private static final int TICK = 1;   // 计时消息标识
    private boolean mIsCountdown;   // 是否倒计时
    /**
     * Counts remaining ticks, not milliseconds: each tick subtracts one whatever mInterval is.
     */
    private long mCountdownLength;   // 倒计时时长
    /**
     * Neither start nor stop resets this, so a restarted count-up timer continues from its
     * previous value.
     */
    private int mSecCount;  // 按秒计数器
    private YgHandler mHandler;   // 异步 Handler
    private OnTimerListener mListener;  // 时间监听器
    private Timer mTimer;
    /**
     * These are in milliseconds and are passed straight to Timer.schedule as the period and the
     * first delay.
     */
    private int mInterval = 1000;
    private int mDelay = 1000;

    public TimerUtil() {
        mHandler = new YgHandler(this);
    }

    TimerUtil(OnTimerListener listener) {
        mListener = listener;
        mHandler = new YgHandler(this);
    }

    public interface OnTimerListener {
        void onTimerTick(long time);
    }

    public void start() {

        // Cancels any running Timer first, so only one task keeps posting ticks.
        removeTimer();
        YgTimerTask task = new YgTimerTask();
        mTimer = new Timer();
        mTimer.schedule(task, mDelay, mInterval);
    }

    public void startRepeatable() {
        // Unlike start, this keeps an existing timer and ignores new delay or interval values
        // until stop is called.
        if (mTimer == null) {
            mTimer = new Timer();
            YgTimerTask task = new YgTimerTask();
            mTimer.schedule(task, mDelay, mInterval);
        }
    }

    public void stop() {
        removeTimer();
        // Also drops ticks already queued on the Handler.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    private void removeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setIsCountdown(boolean isCountdown) {
        this.mIsCountdown = isCountdown;
    }

    public void setCountdownLength(long countdownLength) {
        this.mCountdownLength = countdownLength;
    }

    public void setListener(OnTimerListener listener) {
        this.mListener = listener;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setDelay(int mDelay) {
        this.mDelay = mDelay;
    }

    public void setAttrs(int delay) {
        mDelay = delay;
    }

    // 计时器任务
    private class YgTimerTask extends TimerTask{

        @Override
        public void run() {
            mHandler.sendEmptyMessage(TICK);
        }
    }

    // 避免 handler 的内存泄露问题的静态 Handler
    private static class YgHandler extends Handler {

        private TimerUtil mTimerUtil;

        YgHandler(TimerUtil countDownTimer) {
            mTimerUtil = countDownTimer;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TICK:
                    if (mTimerUtil != null) {
                        if (mTimerUtil.mIsCountdown) {
                            // Example: a length of 3 reports 2, 1 and 0. The fourth tick drops it
                            // to -1 and stops the timer without calling the listener.
                            mTimerUtil.mCountdownLength--;
                            if (mTimerUtil.mCountdownLength < 0) {   // 倒计时结束
                                mTimerUtil.stop();
                            } else {
                                // The listener is called unchecked, so it must be set before
                                // start.
                                mTimerUtil.mListener.onTimerTick(mTimerUtil.mCountdownLength);
                            }
                        } else {
                            mTimerUtil.mSecCount += 1;
                            mTimerUtil.mListener.onTimerTick(mTimerUtil.mSecCount);
                        }
                    }
                    break;
            }
        }
    }
}
