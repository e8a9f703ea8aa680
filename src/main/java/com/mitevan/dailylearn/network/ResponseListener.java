/*
 * Callback contract for API results: a parsed JSON object or array together with a sender string,
 * or a Volley error.
 */
package com.mitevan.dailylearn.network;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResponseListener {

	public void requestCompleted(JSONObject what, String sender);

	public void requestCompleted(JSONArray what, String sender);

	public void requestEndedWithError(VolleyError error);

}
