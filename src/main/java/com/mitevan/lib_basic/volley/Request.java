/*
 * Sets up the shared queue and binds a context, and optionally a callback, before any request
 * runs.
 */
package com.mitevan.lib_basic.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

public class Request extends BaseRequest {

    // 请求 return 数据的类型
    public static final String TYPE_OBJECT = "object";

    private Context context;

    public Request(Context context) {

        // Only the first instance creates the static queue with ServerSetting's stack; later
        // instances reuse it whatever context they pass.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context, ServerSetting.stack());
        }

        setContext(context);
        this.context = context;
    }

    public Request(Context context, RequestCallback listener) {

        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context, ServerSetting.stack());
        }

        setCallbackListener(listener);
        setContext(context);
        this.context = context;
    }
}
