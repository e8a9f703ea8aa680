// Stands in for the Sina Weibo SDK 2.x WeiboAuth (not served): only holds the app's auth info.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public static class AuthInfo {

        final String appKey;
        final String redirectUrl;
        final String scope;

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
            this.scope = scope;
        }
    }
}
