/*
 * Static, process-wide slots for an IWXAPI handle, its app id and key, and user info JSON.
 */
package com.mitevan.dailylearn;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class AppGlobals {

    public static JSONObject wxUserInfo;

    public static IWXAPI wxApi;
    public static String wxAppId;
    public static String wxAppKey;
}
