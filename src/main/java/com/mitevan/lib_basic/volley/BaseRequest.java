/*
 * Builds and queues Volley GET and POST requests on one static queue shared by every instance. It
 * picks an object, array or string request from the type string and reports results to the
 * instance's callback under the caller's name. Object GETs go through an etag cache: the response
 * and its etag are stored in a file named by the MD5 of the URL cut at "?terminal_type", and the
 * stored etag is sent on the next call. A body response_code of 302 makes the callback get the
 * stored data instead. The queue and context must be set, as Request's constructors do, before any
 * request method runs.
 */
package com.mitevan.lib_basic.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.mitevan.lib_basic.FileManager;
import com.mitevan.lib_basic.Logger;
import com.mitevan.lib_basic.Utils;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {

    /**
     * Converted to milliseconds for DefaultRetryPolicy: 10 * 1000 = 10000 ms for the first
     * attempt.
     */
    protected static final int TIMEOUT_S = 10;          // 接口超时时间 10秒
    /**
     * With one retry and backoff multiplier 1.0, a request gets at most two attempts, the second
     * with its timeout grown to 10000 + 10000 * 1.0 = 20000 ms.
     */
    protected static final int RETRY_NUM = 1;           // 接口出错重试次数
    /**
     * Default tag for requests whose name is empty, so cancelPendingRequests(TAG) reaches every
     * unnamed request.
     */
    protected static final String TAG = "Volley";

    /**
     * Supplies the cache directory in asyncRequest, so it must be set before that call.
     */
    private Context mContext;                           // Class context

    /**
     * Static, so every instance shares one queue; it stays null until the first Request is
     * constructed.
     */
    protected static RequestQueue mQueue = null;
    /**
     * Per instance; while null, every result and error is dropped.
     */
    protected RequestCallback listener = null;
    /**
     * Optional charset for object GET responses, read and then reset to null in
     * parseNetworkResponse, so it applies to one response only.
     */
    protected String encode = null;
    /**
     * Replaced by buildMultipartEntity on each object POST; each request keeps its own reference
     * to the entity built for it.
     */
    private MultipartEntity entity = new MultipartEntity();

    protected void setContext(Context context) {
        mContext = context;
    }

    public static RequestQueue getRequestQueue() {
        if (mQueue != null) {
            return mQueue;
        } else {
            // Thrown for any call made before a Request has created the queue.
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * 同步HTTP GET请求
     */
    protected Object syncRequest(String url, String type) {

        // Any type other than "object" is treated as a JSON array here.
        if (type.equals(Request.TYPE_OBJECT)) {

            JSONObject jsonObject = null;
            // The future serves as both listener and error listener, so get() yields the parsed
            // body or throws ExecutionException wrapping the VolleyError.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            final JsonObjectRequest jsonObjReq =
                    new JsonObjectRequest(url,
                            jsonObject,
                            future, future);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    TIMEOUT_S * 1000,
                    RETRY_NUM,
                    1.0F));
            jsonObjReq.setTag(TAG);
            mQueue.add(jsonObjReq);

            try {
                // Blocks the calling thread until Volley delivers the result; delivery is posted
                // to the main thread, so calling this from the main thread would never return.
                return future.get();
            } catch (InterruptedException | ExecutionException err) {
                // Restores the interrupt flag for the caller; either failure ends with null
                // returned below.
                if (err instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                err.printStackTrace();
            }
        } else {

            RequestFuture<JSONArray> future = RequestFuture.newFuture();
            // This request gets no tag, so cancelling with TAG or a name does not reach it.
            JsonArrayRequest jsonArrReq =
                    new JsonArrayRequest(url, future, future);
            jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(
                    TIMEOUT_S * 1000,
                    RETRY_NUM,
                    1.0F));
            mQueue.add(jsonArrReq);

            try {
                return future.get();
            } catch (InterruptedException | ExecutionException err) {
                if (err instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                err.printStackTrace();
            }
        }

        // Reached only after a failure or interruption, so callers must handle null.
        return null;
    }

    protected void setCallbackListener(RequestCallback listener) {
        this.listener = listener;
    }

    /**
     * 获取不带Token等参数的Base接口
     *
     * @param url 接口请求地址
     * @return Base URL
     */
    private static String getBaseUrl(String url) {

        String baseUrl = null;

        if (url != null) {
            baseUrl = url;
            if (url.contains("?terminal_type")) {
                baseUrl = url.substring(0, url.indexOf("?terminal_type"));
            }
        }

        return baseUrl;
    }

    /**
     * 异步HTTP GET请求
     */
    protected void asyncRequest(final String url, final String name, String type) {

        Logger.i(
                "=======================================\n" +
                        "GET Url-> " + url + "\n" +
                        "GET Name-> " + name + "\n" +
                        "GET Type-> " + type
        );

        // The cache key ignores everything from "?terminal_type" on, so calls to one endpoint map
        // to one file in a fixed folder of the app's cache directory.
        String baseUrl = getBaseUrl(url);                   // 获取Base URL
        String md5 = Utils.getMD5(baseUrl);                 // 获取MD5值
        String path = mContext.getCacheDir() +
                File.separator +
                "yaoguo";                                   // 缓存文件路径
        String filePath = path +
                File.separator +
                md5;                                        // 文件路径

        // Makes sure the folder exists before the file is read here or written in the response
        // handler.
        FileManager.mkDir(path);                            // 创建目录文件

        File cache = new File(filePath);
        String requestUrl = url;

        if (cache.exists()) {                               // 有该接口缓存文件

            String content = FileManager.readFile(cache);   // 读文件

            // An empty file is skipped; otherwise the content is expected in the {"data": ...,
            // "etag": ...} layout written below.
            if (content.length() > 0) {

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String etag = jsonObject.optString("etag", "");
                    if (etag.length() > 0) {
                        // Joined with '&', so url is expected to already contain a query string;
                        // only the request URL changes, not the cache key.
                        requestUrl = url + "&etag=" + etag;             // 将 URL 携带 etag 重新请求
                    }

                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        }

        switch (type) {

            case Request.TYPE_OBJECT: {

                JsonObjectRequest jsObjRequest =
                        new JsonObjectRequest(requestUrl,
                                null,
                                new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                // Responses without an etag are passed straight to the callback
                                // and never cached.
                                boolean hasEtag = response != null && response.has("etag");
                                if (hasEtag) {

                                    int responseCode = response.optInt("response_code", 0);

                                    String etag = response.optString("etag", "");
                                    // Recomputed from the original url, not requestUrl, so the
                                    // appended etag never changes the key and this matches the
                                    // file read before sending.
                                    String md5 = Utils.getMD5(getBaseUrl(url));
                                    String path =
                                            mContext.getCacheDir() +
                                                    File.separator +
                                                    "yaoguo";
                                    String filePath =
                                            path +
                                                    File.separator +
                                                    md5;

                                    FileManager.mkDir(path);

                                    // 302 here is the response_code field inside the JSON body,
                                    // not the HTTP status.
                                    if (responseCode == 302) {  // 接口未变化

                                        File cache = new File(filePath);
                                        if (cache.exists()) {

                                            String content = FileManager.readFile(cache);
                                            if (content.length() > 0) {

                                                try {
                                                    JSONObject data =
                                                            NBSJSONObjectInstrumentation
                                                                    .init(content)
                                                                    .getJSONObject("data");
                                                    // Delivers the cached data object in place of the
                                                    // fresh body; the return skips the fallback below.
                                                    if (listener != null) {
                                                        listener.requestCompleted(data, name);
                                                        return;
                                                    }
                                                } catch (JSONException err) {
                                                    // If the cached file can't be parsed or lacks a data
                                                    // object, the fresh response is delivered below
                                                    // instead.
                                                    err.printStackTrace();
                                                }
                                            }
                                        }

                                        // Fallback when no usable cache exists: the fresh
                                        // response, carrying the 302 code, is delivered as is.
                                        if (listener != null) {
                                            listener.requestCompleted(response, name);
                                        }

                                    } else {    // 接口有变化, 写入缓存

                                        // Wraps the whole response with its etag, e.g. {"data":
                                        // {..., "etag": "x"}, "etag": "x"}, overwriting any older
                                        // cache for the same key.
                                        JSONObject cache = new JSONObject();
                                        try {
                                            cache.put("data", response);
                                            cache.put("etag", etag);
                                            FileManager.writeFile(filePath, cache.toString());
                                        } catch (JSONException err) {
                                            err.printStackTrace();
                                        }

                                        if (listener != null) {
                                            listener.requestCompleted(response, name);
                                        }
                                    }

                                } else {
                                    if (listener != null) {
                                        listener.requestCompleted(response, name);
                                    }
                                }
                            }
                        },
                                new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.i("\nGET " + name + " resp-> error");
                                if (listener != null) {
                                    listener.requestEndedWithError(error, name);
                                }
                            }
                        }) {

                            @Override
                            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                                try {
                                    // When encode is set, the body is decoded with that charset
                                    // instead of the one from the headers; otherwise
                                    // JsonObjectRequest's own parsing runs.
                                    if (encode != null) {
                                        String jsonStr = new String(response.data, encode);
                                        encode = null;
                                        return Response.success(
                                                NBSJSONObjectInstrumentation.init(jsonStr),
                                                HttpHeaderParser.parseCacheHeaders(response));
                                    }

                                } catch (UnsupportedEncodingException err) {
                                    // A bad charset name or malformed JSON becomes a VolleyError,
                                    // which reaches onErrorResponse above.
                                    return Response.error(new VolleyError(err));
                                } catch (JSONException err) {
                                    return Response.error(new VolleyError(err));
                                }

                                return super.parseNetworkResponse(response);
                            }
                        };
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_S * 1000, RETRY_NUM, 1.0F));
                // An empty name falls back to TAG; otherwise the name doubles as the tag for
                // cancelPendingRequests.
                jsObjRequest.setTag(name.isEmpty() ? TAG : name);
                mQueue.add(jsObjRequest);
                break;
            }

            // Array GETs use url without the etag and have no cache.
            case "array": {

                JsonArrayRequest jsonArrayRequest =
                        new JsonArrayRequest(url,
                                new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                if (listener != null) {
                                    listener.requestCompleted(response, name);
                                }
                            }
                        },
                                new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.i("\nGET " + name + " resp-> error");
                                if (listener != null) {
                                    listener.requestEndedWithError(error, name);
                                }
                            }
                        });
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_S * 1000, RETRY_NUM, 1.0F));
                jsonArrayRequest.setTag(name.isEmpty() ? TAG : name);
                mQueue.add(jsonArrayRequest);
                break;
            }

            // Any other type sends a plain string request; only errors reach the callback.
            default: {

                StringRequest stringRequest =
                        new StringRequest(url,
                                new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                            }
                        },
                                new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null) {
                                    listener.requestEndedWithError(error, name);
                                }
                            }
                        });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_S * 1000, RETRY_NUM, 1.0F));
                stringRequest.setTag(name.isEmpty() ? TAG : name);
                mQueue.add(stringRequest);
            }
        }
    }

    public void postRequest(final String url,
                            final Map<String, String> params,
                            final String name,
                            String type) {

        // params must be non-null: its toString() runs before any request is built.
        Logger.i(
                "=======================================\n" +
                        "POST Url-> " + url + "\n" +
                        "POST Name-> " + name + "\n" +
                        "POST Type-> " + type + "\n" +
                        "POST params-> " + params.toString()
        );

        switch (type) {
            case Request.TYPE_OBJECT: {

                // Object POSTs send params as a multipart body with one UTF-8 text part per entry.
                buildMultipartEntity(params);
                final MultipartEntity requestEntity = entity;

                JsonObjectRequest jsObjRequest =
                        new JsonObjectRequest(1,
                                url,
                                (JSONObject) null,
                                new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Logger.i(
                                        "\nPOST " +
                                                name +
                                                " resp-> " +
                                                (response == null ? "null" : response)
                                );
                                if (listener != null) {
                                    listener.requestCompleted(response, name);
                                }
                            }
                        },
                                new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.i(
                                        "\nPOST " +
                                                name +
                                                " resp-> error"
                                );
                                if (listener != null) {
                                    listener.requestEndedWithError(error, name);
                                }
                            }
                        }) {
                                    @Override
                                    public String getBodyContentType() {
                                        // Taken from the entity so it carries the multipart
                                        // boundary matching the bytes from getBody.
                                        return requestEntity.getContentType().getValue();
                                    }

                                    @Override
                                    public byte[] getBody() {
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        try {
                                            // Serializes the entity each time Volley asks for the
                                            // body, including on the retry; an IOException is only
                                            // logged and the bytes written so far are returned.
                                            requestEntity.writeTo(bos);
                                        } catch (IOException e) {
                                            VolleyLog.e("IOException writing to ByteArrayOutputStream");
                                        }
                                        return bos.toByteArray();
                                    }
                                };

                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_S * 1000, RETRY_NUM, 1.0F));
                jsObjRequest.setTag(name.isEmpty() ? TAG : name);
                mQueue.add(jsObjRequest);
                break;
            }

            case "array": {

                JsonArrayRequest jsonArrayRequest =
                        new JsonArrayRequest(1,
                                url,
                                new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {

                                Logger.i(
                                        "\nPOST " +
                                        name +
                                        " resp-> " +
                                        (response == null ?
                                        "null":
                                        (response instanceof JSONArray ?
                                        NBSJSONArrayInstrumentation.toString(response) :
                                        response.toString()))
                                );
                                if (listener != null) {
                                    listener.requestCompleted(response, name);
                                }
                            }
                        },
                                new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.i(
                                        "\nPOST " +
                                        name +
                                        " resp-> error"
                                );
                                if (listener != null) {
                                    listener.requestEndedWithError(error, name);
                                }
                            }
                        }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        return params;
                                    }

                                    /**
                                     * Passing some request headers
                                     */
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                                        headers.put("User-agent", "DailyLearn");
                                        return headers;
                                    }
                                };

                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_S * 1000, RETRY_NUM, 1.0F));
                jsonArrayRequest.setTag(name.isEmpty() ? TAG : name);
                mQueue.add(jsonArrayRequest);
                break;
            }
            default: {

                StringRequest stringRequest =
                        new StringRequest(1 ,
                                url,
                                new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null) {
                                    listener.requestEndedWithError(error, name);
                                }
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                return params;
                            }

                            /**
                             * Passing some request headers
                             */
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                headers.put("User-agent", "DailyLearn");
                                return headers;
                            }
                        };

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_S * 1000, RETRY_NUM, 1.0F));
                stringRequest.setTag(name.isEmpty() ? TAG : name);
                mQueue.add(stringRequest);
            }
        }
    }

    private void buildMultipartEntity(Map<String, String> params) {

        // A fresh entity on each call, so parts from an earlier post never carry into this one.
        entity = new MultipartEntity();

        for (Map.Entry<String, String> entry : params.entrySet()) {

            String key = entry.getKey();
            // Null values become empty parts, e.g. {"a": null} sends part a as ""; an empty map
            // yields an entity with no parts.
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset drops only that part and is logged; the remaining entries
                // are still added.
                VolleyLog.e("UnsupportedEncodingException");
            }
        }
    }

    // cancel an individual request with the tag
    protected void cancelPendingRequests(Object tag) {
        // No-op before the queue exists; otherwise cancels every queued request whose tag equals
        // the given one, such as a request name or TAG.
        if (mQueue != null) {
            mQueue.cancelAll(tag);
        }
    }
}
