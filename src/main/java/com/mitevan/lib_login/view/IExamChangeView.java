/*
 * Callbacks that the exam selection logic calls to show loading, location, the exam list and
 * toasts, and to close the screen.
 */
package com.mitevan.lib_login.view;

public interface IExamChangeView {
    void showLoading();

    void hideLoading();

    void showGPSArea(String provinceName);

    void showExamList();

    void showSelectExamToast();

    void showSelectExamFailToast();

    void finishActivity();
}
