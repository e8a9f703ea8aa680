/*
 * Lets a presenter show and hide a view's loading indicator.
 */
package com.mitevan.lib_basic.activity;

/**
 * 视图基础接口：加载中提示
 */
public interface IBaseView {

    void showLoading();

    void hideLoading();
}
