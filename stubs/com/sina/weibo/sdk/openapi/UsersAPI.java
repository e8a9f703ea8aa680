// Stands in for the Sina Weibo SDK 2.x UsersAPI (not served): Weibo cannot be reached here, so
// every profile request fails.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    public UsersAPI(Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(new WeiboException("{\"error\":\"network unavailable\",\"error_code\":\"-1\"}"));
    }
}
