/*
 * Holds one loading dialog in a static field. Each show call first closes any dialog still
 * showing, then opens a new one only on an Activity that is not finishing. The cancelable variant
 * also finishes that Activity when the user cancels.
 */
package com.mitevan.lib_basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 统一的进度对话框
 */

public class ProgressDialogManager {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(final Context context, boolean cancelable) {
        closeProgressDialog();
        // The cast means a context that is not an Activity throws ClassCastException.
        if (context != null && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, "加载中，请稍候......");
            if (cancelable) {
                progressDialog.setCancelable(true);
                // The Back key cancels the dialog, but taps outside it do not.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling dismisses the dialog and finishes the host Activity, so the
                        // user leaves the whole screen.
                        progressDialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
            }
        }
    }

    public static void showProgressDialog(Context context) {
        closeProgressDialog();
        if (context != null && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, "加载中，请稍候......");
        }
    }

    public static void closeProgressDialog() {
        // A dialog that is no longer showing is neither dismissed nor cleared, so the field may
        // still hold it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
