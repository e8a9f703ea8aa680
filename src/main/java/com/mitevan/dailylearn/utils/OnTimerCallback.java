/*
 * One-method callback contract; LoadingView implements it and passes itself to TimerUtil.
 */
package com.mitevan.dailylearn.utils;

public interface OnTimerCallback
{
    // 定时回调函数
    void onTimerTick();
}
