/*
 * Receives each request's outcome under the caller's name: an error, or a parsed JSON object or
 * array.
 */
package com.mitevan.lib_basic.volley;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RequestCallback {

    void requestEndedWithError(VolleyError error, String name);

    void requestCompleted(JSONObject response, String name);

    void requestCompleted(JSONArray response, String name);
}
