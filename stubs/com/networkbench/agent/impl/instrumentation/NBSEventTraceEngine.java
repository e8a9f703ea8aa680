// Stands in for the Tingyun (networkbench) APM agent's NBSEventTraceEngine (not served): keeps
// the last traced event in memory; nothing is measured or sent.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

    static String lastEvent;

    public static void onClickEventEnter(View view, Object target) {
        lastEvent = "click " + target.getClass().getName();
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object target) {
        lastEvent = "itemClick " + position + " " + target.getClass().getName();
    }

    public static void onItemClickExit() {
    }

    public static void onPostCreateEvent(String name) {
        lastEvent = "create " + name;
    }

    public static void onPostResumeEvent(String name) {
        lastEvent = "resume " + name;
    }
}
