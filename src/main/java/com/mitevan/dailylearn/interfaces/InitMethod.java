package com.mitevan.dailylearn.interfaces;

/**
 * Fragment 应该实现的方法
 * 将这些方法分类，精简了 Fragment 处理初始化的逻辑
 */

public interface InitMethod {

    int getContentViewId();

    void initData();

    /**
     * RecordFragment's initData and setViewsValue use views found here, so this must run first.
     */
    void findViews();

    void setViewsValue();
}
