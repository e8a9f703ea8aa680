/*
 * Passes calls straight through to the TCAgent SDK. Initialization either reads the app id and
 * channel from LibBasicConfig or takes them from the caller, and events are forwarded unchanged.
 */
package com.mitevan.lib_basic;

import android.content.Context;

import com.mitevan.lib_basic.bean.LibBasicConfig;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class TDManager {

    public static void init(Context context) {
        // The LibBasicConfig statics are read when this runs, so they must be set first.
        TCAgent.init(context, LibBasicConfig.tdAppId, LibBasicConfig.channel);
    }

    public static void init(Context context, String appId, String channel) {
        TCAgent.init(context, appId, channel);
    }
    /**
     * extras is a raw Map, so key and value types are not checked here.
     */
    public static void onEvent(Context context, String eventId, String eventLabel, Map extras) {
        TCAgent.onEvent(context, eventId, eventLabel, extras);
    }

    public static void onEvent(Context context, String eventId) {
        TCAgent.onEvent(context, eventId);
    }

}
