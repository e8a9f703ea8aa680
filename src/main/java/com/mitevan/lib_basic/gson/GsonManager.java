package com.mitevan.lib_basic.gson;

import com.d.a.f;
import com.d.a.g;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GsonManager {

    private static f mGson;

    private static f getGson() {

        return mGson == null ? initGson() : mGson;
    }


    private static f initGson() {

        return new g()
                .a((Type) Boolean.class, (Object) new BooleanTypeAdapter())
                .a((Type) boolean.class, (Object) new BooleanTypeAdapter())
                .j();
    }

    public static <T> T getModel(JSONObject json, Class<T> clasz) {

        T t = null;

        try {
            if (json != null) {
                t = getGson().a(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) json) : json.toString(), clasz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    public static <T> T getModel(String json, Class<T> clasz) {

        T t = null;

        try {
            t = getGson().a(json, clasz);
        } catch (Exception ignored) {

        }

        return t;
    }

    public static <T> T getModel(String json, Type type) {

        T t = null;

        try {
            t = getGson().a(json, type);
        } catch (Exception ignored) {

        }

        return t;
    }

    public static String modelToString(Object object, Class<?> clasz) {

        return getGson().b(object, clasz);
    }

    public static String modelToString(Object object) {

        return getGson().b(object);
    }
}
