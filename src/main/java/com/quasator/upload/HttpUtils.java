/*
 * Small HTTP helpers for VideoUploadApi. fetchUrl does a GET and returns the body as one string,
 * and buildQuery turns a map into a URL query string with encoded values.
 */
package com.quasator.upload;

import android.util.Log;

import com.mitevan.lib_basic.volley.ServerSetting;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

final class HttpUtils {

    /**
     * Lines are joined without their line breaks. On a URL or I/O error the error is logged, and
     * the method returns what was read so far rather than null, often an empty string.
     */
    public static String fetchUrl(String urlString) {
        StringBuffer document = new StringBuffer();
        BufferedReader rd = null;
        try {

            URLConnection connection = NBSInstrumentation.openConnection(new URL(ServerSetting.apply(urlString)).openConnection());

            // Only the connect timeout is set; reads use the connection's default.
            connection.setConnectTimeout(5 * 1000);
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            while ((line = rd.readLine()) != null) {
                document.append(line);
            }
            rd.close();
        } catch (MalformedURLException e) {
            Log.e("HttpConnect Error", e.getMessage());
        } catch (IOException e) {
            Log.e("HttpConnect Error", e.getMessage());
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException ignored) {
                }
            }
        }
        return document.toString();
    }

    /**
     * Entries with null values are skipped. Keys are trimmed but not encoded, and values are
     * trimmed and then UTF-8 encoded. Order follows the map's iteration, which VideoUploadApi
     * fixes with a TreeMap. If no entry is written, the substring throws and null is returned.
     */
    public static String buildQuery(Map parameters) {
        if (parameters == null) {
            return null;
        }
        try {
            StringBuilder uri = new StringBuilder();
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) parameters.entrySet()) {
                if (entry.getValue() != null) {
                    uri.append(String.format("%s=%s&",
                            entry.getKey().trim(), URLEncoder.encode(entry.getValue().trim(), "utf-8")));
                }
            }
            // Drops the trailing '&', so a=1&b=2& becomes a=1&b=2.
            return uri.substring(0, uri.length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
