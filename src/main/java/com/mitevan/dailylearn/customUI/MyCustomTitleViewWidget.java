package com.mitevan.dailylearn.customUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A title bar for screens without an action bar: one centred title; a tap on it goes to the
 * listener.
 */
public class MyCustomTitleViewWidget extends TextView {

    public interface OnTitleClickListener {
        /** @return whether the tap was handled */
        boolean onTitleClick(View v);
    }

    public MyCustomTitleViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTitleText(String text) {
        setText(text);
    }

    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTitleClick(v);
            }
        });
    }
}
