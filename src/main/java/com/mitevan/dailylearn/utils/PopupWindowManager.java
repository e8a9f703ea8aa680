/*
 * Static helpers that each build a new PopupWindow from an inflated layout, show it against an
 * anchor view and wire its buttons; nothing is kept between calls. The two bookmark popups report
 * the user's choice through IMarkCallback, calling mark() or skip() and dismissing the window. The
 * first-run variant covers the whole window and has a "don't show again" checkbox, whose state is
 * saved to shared preferences only when the window closes. The version-tip popup clears its flag
 * in CommonModel as soon as it is shown. Every click handler is bracketed by NBSEventTraceEngine
 * enter and exit calls.
 */
package com.mitevan.dailylearn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.interfaces.IMarkCallback;
import com.mitevan.dailylearn.model.CommonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PopupWindowManager {

    /**
     * Full-screen first-time prompt; unlike showBookMark it has a close icon and a checkbox that
     * can turn the prompt off through the "markIntro" preference.
     */
    public static void showBookMarkFirst(View anchor, Context context,
                                         final IMarkCallback markCallback) {

        View popupView = LayoutInflater.from(context).inflate(
                R.layout.pop_first_mark, null); // 设置popupwindow布局

        // MATCH_PARENT in both dimensions makes the popup cover the anchor's whole window, so the
        // pop_first_mark layout acts as the overlay.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗口的宽高

        popupWindow.setFocusable(true);                                             // 可点击
        popupWindow.setTouchable(true);                                             // 可触摸

        // The lookups below run on the inflated popupView, so they work the same whether the
        // window is shown before or after them.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);                   // 设置窗口位置居中显示

        Button markBtn = (Button) popupView.findViewById(R.id.mark_btn);            // 我要收藏
        Button skipBtn = (Button) popupView.findViewById(R.id.skip_btn);            // 跳过
        final CheckBox checkBox = (CheckBox) popupView.findViewById(R.id.checkbox); // 不再显示
        final TextView checkTv = (TextView) popupView.findViewById(R.id.checkTv);   // 不再显示文字
        ImageView close = (ImageView) popupView.findViewById(R.id.close);           // 关闭

        // Tapping the label flips the checkbox, so the text works as part of the control.
        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (checkBox.isChecked()){
                    checkBox.setChecked(false);
                }else{
                    checkBox.setChecked(true);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Closing calls neither mark() nor skip(); the dismiss listener below still saves the
        // checkbox state.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Dismiss runs before mark() here, so the preference write in onDismiss happens
                // before mark(); the skip handler below calls skip() first and dismisses after.
                popupWindow.dismiss();
                markCallback.mark();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                markCallback.skip();
                popupWindow.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // onDismiss runs whichever way the window closes (close icon, mark, skip), so the checkbox
        // is read exactly once at close. It writes markIntro=false only when the box is checked;
        // if unchecked, the stored value is left as it was. Globals.sharedPreferences must already
        // be set, or edit() throws a NullPointerException.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(checkBox.isChecked()){
                    SharedPreferences.Editor editor = Globals.sharedPreferences.edit();
                    editor.putBoolean("markIntro",false);
                    // commit() writes synchronously on the calling (UI) thread before returning.
                    editor.commit();
                }
            }
        });

    }

    /**
     * Compact variant anchored under a view: no checkbox, no close icon and no dismiss listener.
     */
    public static void showBookMark(View anchor, Context context,
                                    final IMarkCallback markCallback) {

        View popupView = LayoutInflater.from(context).inflate(
                R.layout.pop_mark, null); // 设置popupwindow布局

        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT); // 设置弹出窗口的宽高

        // The outside-touch flag is paired with a non-null background drawable, which PopupWindow
        // uses to detect outside touches and dismiss; an outside tap closes the popup without
        // calling mark() or skip().
        popupWindow.setOutsideTouchable(true);                                      // 外部可点击消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Placed below the anchor and shifted 30 pixels left; the y offset is 0.
        popupWindow.showAsDropDown(anchor, -30, 0);                                 // 窗口锚定在view下方，x，y轴偏移位置像素

        Button markBtn = (Button) popupView.findViewById(R.id.mark_btn);            // 我要收藏
        Button skipBtn = (Button) popupView.findViewById(R.id.skip_btn);            // 跳过

        markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Here mark() is called before dismiss, the reverse of the order in
                // showBookMarkFirst.
                markCallback.mark();
                popupWindow.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                markCallback.skip();
                popupWindow.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Full-screen version tip that closes when okView is tapped.
     */
    public static void showVersionTips05(View anchor, Context context) {

        View popupView = LayoutInflater.from(context).inflate(
                R.layout.pop_version_tip05, null);                                  // 设置popupwindow布局

        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);                               // 设置弹出窗口的宽高

        View okView = popupView.findViewById(R.id.okView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // The "version_tip_scroll" flag is set to false when the popup is shown, before the user
        // taps anything.
        CommonModel.setVersionTip("version_tip_scroll", false);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
