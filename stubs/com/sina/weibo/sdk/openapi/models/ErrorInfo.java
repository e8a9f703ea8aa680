// Stands in for the Sina Weibo SDK 2.x ErrorInfo model (not served).
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class ErrorInfo {

    public String error = "";
    public String error_code = "";

    public static ErrorInfo parse(String json) {
        ErrorInfo info = new ErrorInfo();
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            info.error = json == null ? "" : json;
        }
        if (object != null) {
            info.error = object.optString("error", "");
            info.error_code = object.optString("error_code", "");
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code;
    }
}
