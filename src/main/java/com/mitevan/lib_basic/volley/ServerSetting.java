package com.mitevan.lib_basic.volley;

import com.android.volley.toolbox.HurlStack;

/**
 * The one setting that points the app at a server on this machine: the system property
 * {@code dailylearn.server} (for example http://127.0.0.1:8080). When it is set, a request for
 * http(s)://host/path?query goes to {@code <server>/host/path?query}; when unset, nothing changes.
 */
public class ServerSetting {

    public static final String PROPERTY = "dailylearn.server";

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0 || url == null || url.startsWith(server)) {
            return url;
        }
        int scheme = url.indexOf("://");
        return scheme < 0 ? url : server + "/" + url.substring(scheme + 3);
    }

    /** The HTTP stack for Volley queues: every request passes {@link #apply(String)}. */
    public static HurlStack stack() {
        return new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return apply(originalUrl);
            }
        });
    }
}
