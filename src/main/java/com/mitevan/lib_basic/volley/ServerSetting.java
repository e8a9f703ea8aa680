package com.mitevan.lib_basic.volley;

import com.android.volley.toolbox.HurlStack;

import java.nio.charset.Charset;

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
        if (scheme < 0) {
            return url;
        }
        // A device's HTTP client percent-encodes non-ASCII characters and spaces; the JDK's does not.
        StringBuilder out = new StringBuilder(server).append('/');
        String rest = url.substring(scheme + 3);
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c > 0x7e || c == ' ') {
                int end = Character.isHighSurrogate(c) && i + 1 < rest.length() ? i + 2 : i + 1;
                for (byte b : rest.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
                    out.append(String.format("%%%02X", b & 0xff));
                }
                i = end - 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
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
