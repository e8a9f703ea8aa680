package com.mitevan.dailylearn.customUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells on the splash screen that the app cannot reach the network (StartupChecker not ready).
 */
public class NoticeDialog extends AlertDialog {

    public NoticeDialog(Context context) {
        super(context);
        setMessage("网络不可用，请检查网络设置");
        setButton(DialogInterface.BUTTON_POSITIVE, "知道了", (DialogInterface.OnClickListener) null);
    }
}
