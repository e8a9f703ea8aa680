package com.mitevan.dailylearn.utils;

/**
 * Frame timer for LoadingView: calls OnTimerCallback.onTimerTick on the creating thread about 60
 * times a second between start() and stop(). Runs on lib_basic's TimerUtil.
 */
public class TimerUtil {

    private final com.mitevan.lib_basic.TimerUtil mTimer = new com.mitevan.lib_basic.TimerUtil();

    public TimerUtil(final OnTimerCallback callback) {
        mTimer.setDelay(0);
        mTimer.setInterval(16);
        mTimer.setListener(new com.mitevan.lib_basic.TimerUtil.OnTimerListener() {
            @Override
            public void onTimerTick(long time) {
                callback.onTimerTick();
            }
        });
    }

    public void start() {
        mTimer.start();
    }

    public void stop() {
        mTimer.stop();
    }
}
