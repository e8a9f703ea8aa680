/*
 * A Volley JSON request that parses the response body as a JSON array, for GET through the short
 * constructor or any method through the longer one. Neither constructor sets a request body, and
 * parse failures come back as ParseError so they reach the error listener.
 */
package com.mitevan.lib_basic.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    // method 0 is GET
    public JsonArrayRequest(String url,
                            Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        // null means no request body is sent.
        super(0, url, null, listener, errorListener);
    }

    public JsonArrayRequest(int method, String url,
                            Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

        try {
            // Decoded with the charset from the Content-Type header; Volley falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    NBSJSONArrayInstrumentation.init(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
