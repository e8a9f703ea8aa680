/*
 * Sends GET requests, or POSTs carrying form params, through a Volley RequestQueue held in a
 * static field that every instance shares, and hands each reply to the single ResponseListener
 * together with the caller's tag. The type string picks the parse: "array" builds a JSONArray and
 * anything else a JSONObject, and a body that fails to parse reaches the listener as a ParseError.
 * requestQueue must be assigned before the first request, or add() throws.
 */
package com.mitevan.dailylearn.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transport of the legacy API: GET and form POST over one shared Volley queue, answered through
 * ResponseListener with the request's tag. type "object" expects a JSON object, "array" a JSON
 * array.
 */
public class RequestBase {

    private static final int TIMEOUT_MS = 10000;

    protected static RequestQueue requestQueue;
    /** Directory for the image disk cache; null means the app's cache directory. */
    protected String cacheDir;
    /** Charset of the next response only (otherwise the response header's, or UTF-8). */
    protected String encoding;
    private ResponseListener listener;

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    protected void request(String url, String tag, String type) {
        send(Request.Method.GET, url, null, tag, type);
    }

    protected void request(String url, Map<String, String> params, String tag, String type) {
        send(Request.Method.POST, url, params, tag, type);
    }

    private void send(int method, String url, final Map<String, String> params, final String tag, final String type) {
        // The charset is captured and encoding cleared before sending, so a set encoding applies
        // to exactly this request and never to later ones.
        final String charset = encoding;
        encoding = null;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                // With no listener set, the reply is dropped.
                if (listener == null) return;
                try {
                    if (type.equals("array")) {
                        listener.requestCompleted(new JSONArray(body), tag);
                    } else {
                        listener.requestCompleted(new JSONObject(body), tag);
                    }
                } catch (JSONException e) {
                    // Bad JSON takes the same error path as a network failure, wrapped in
                    // ParseError.
                    listener.requestEndedWithError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.requestEndedWithError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // A per-request encoding wins; otherwise the Content-Type header's charset, or
                    // UTF-8 when the header names none.
                    String name = charset != null ? charset : HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                    return Response.success(new String(response.data, name), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // 10 s timeout and one retry; with multiplier 1.0 Volley doubles the timeout, so the retry
        // may wait 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0f));
        // The tag also lets requestQueue.cancelAll(tag) drop this request.
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Blocking GET (never on the main thread): a JSONObject or JSONArray by type, null on failure.
     */
    protected Object requestSync(String url, String type) {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0f));
        // The future keeps the request so that cancelling the future cancels the request too.
        future.setRequest(requestQueue.add(request));
        try {
            // get() waits with no time limit; Volley delivers results on the main thread, so
            // calling this from it would block forever.
            String body = future.get();
            // Network errors, interruption and unparsable JSON all land in the catch below.
            return type.equals("array") ? new JSONArray(body) : new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
