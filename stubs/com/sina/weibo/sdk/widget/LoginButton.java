// Stands in for the Sina Weibo SDK 2.x LoginButton (not served): Weibo sign-in cannot happen
// here, so a tap reports the login to the listener as cancelled.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class LoginButton extends Button implements View.OnClickListener {

    WeiboAuth.AuthInfo authInfo;
    WeiboAuthListener authListener;
    int style;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setWeiboAuthInfo(WeiboAuth.AuthInfo authInfo, WeiboAuthListener listener) {
        this.authInfo = authInfo;
        this.authListener = listener;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        if (authListener != null) {
            authListener.onCancel();
        }
    }
}
