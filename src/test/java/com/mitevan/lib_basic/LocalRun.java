package com.mitevan.lib_basic;

import android.os.Looper;

import com.mitevan.lib_basic.volley.ServerSetting;

import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points the app at the local server, and waits on the main looper. */
public class LocalRun {

    public static String start() throws Exception {
        String base = LocalServer.start();
        System.setProperty(ServerSetting.PROPERTY, base);
        return base;
    }

    public static void stop() {
        System.clearProperty(ServerSetting.PROPERTY);
        LocalServer.stop();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
