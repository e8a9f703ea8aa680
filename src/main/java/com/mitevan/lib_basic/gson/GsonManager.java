/*
 * Provides static helpers that parse JSON text or a JSONObject into model objects and serialize
 * models back to JSON. All go through a Gson that reads booleans with BooleanTypeAdapter. The
 * parsing helpers return null instead of throwing when parsing fails.
 */
package com.mitevan.lib_basic.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GsonManager {

    private static Gson mGson;

    private static Gson getGson() {

        return mGson == null ? initGson() : mGson;
    }


    /**
     * Registering the adapter for both Boolean.class and boolean.class makes primitive fields use
     * the same reading rules as boxed ones.
     */
    private static Gson initGson() {

        return new GsonBuilder()
                .registerTypeAdapter((Type) Boolean.class, (Object) new BooleanTypeAdapter())
                .registerTypeAdapter((Type) boolean.class, (Object) new BooleanTypeAdapter())
                .create();
    }

    public static <T> T getModel(JSONObject json, Class<T> clasz) {

        T t = null;

        try {
            if (json != null) {
                // The JSONObject is turned into text by an instrumentation helper and then parsed.
                // A null JSONObject skips parsing and yields null, and failures are printed as a
                // stack trace.
                t = getGson().fromJson(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString(), clasz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    public static <T> T getModel(String json, Class<T> clasz) {

        T t = null;

        try {
            // Unlike the JSONObject overload, parse failures here are dropped without logging and
            // null is returned.
            t = getGson().fromJson(json, clasz);
        } catch (Exception ignored) {

        }

        return t;
    }

    public static <T> T getModel(String json, Type type) {

        T t = null;

        try {
            t = getGson().fromJson(json, type);
        } catch (Exception ignored) {

        }

        return t;
    }

    public static String modelToString(Object object, Class<?> clasz) {

        return getGson().toJson(object, clasz);
    }

    public static String modelToString(Object object) {

        return getGson().toJson(object);
    }
}
