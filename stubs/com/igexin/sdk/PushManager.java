// Stands in for the GeTui push SDK's PushManager (not served): keeps the tags and the on/off
// state in memory; the client id is made here once initialized. Nothing is sent or received.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    String clientId;
    boolean pushOn;
    Tag[] tags = new Tag[0];

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            pushOn = true;
        }
    }

    public synchronized int setTag(Context context, Tag[] tags) {
        this.tags = tags;
        return 0;
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushOn = false;
    }
}
