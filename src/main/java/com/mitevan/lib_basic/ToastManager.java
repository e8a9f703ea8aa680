/*
 * Shows short toasts: plain text at the default position, centred text, or a centred view built by
 * the caller. Each method does nothing when context is null.
 */
package com.mitevan.lib_basic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastManager {

    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastCenter(Context context, String msg) {
        if (context != null) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showCustomToast(Context context, View view) {
        if (context != null) {
            // A toast made with the constructor has no default view, so setView must come before
            // show.
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
