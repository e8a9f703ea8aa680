/*
 * Adds SMS and voice code alerts and toasts to the base view callbacks for login screens.
 */
package com.mitevan.lib_login.view;

import com.mitevan.lib_basic.activity.IBaseView;

public interface ILoginBaseView extends IBaseView {

    void showCannotGetSmsCodeAlert();

    void showVoiceCodeSendToast();

    void showCannotSendVoiceCodeToast();
}
