/*
 * Implemented by screens that reload their data after a network error.
 */
package com.mitevan.lib_basic.view;

/**
 * 网络错误视图点击重试
 */
public interface NetworkErrorViewListener {

    void onRefresh();
}
