// Stands in for the Renren SDK's RennClient (not served): keeps the app's settings in memory;
// Renren sign-in cannot happen here, so login reports the login as cancelled.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

public class RennClient {

    public interface LoginListener {

        void onLoginSuccess();

        void onLoginCanceled();
    }

    private static RennClient instance;

    String appId;
    String apiKey;
    String secretKey;
    String scope;
    String tokenType;
    LoginListener loginListener;
    private final RennService rennService = new RennService();

    public static synchronized RennClient getInstance(Context context) {
        if (instance == null) {
            instance = new RennClient();
        }
        return instance;
    }

    public void init(String appId, String apiKey, String secretKey) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public Long getUid() {
        // Always null here, since no login ever succeeds in this stub. The Renren SDK gives the
        // signed-in user's id.
        return null;
    }

    public RennService getRennService() {
        return rennService;
    }

    public void login(Activity activity) {
        if (loginListener != null) {
            loginListener.onLoginCanceled();
        }
    }
}
