/*
 * Describes a request by its URL, which the constructor sets, b replaces and j returns; f reports
 * POST unless overridden, c and b default to null, and subclasses must supply e and d.
 */
package com.umeng.socom.a;

import java.util.Map;

import org.json.JSONObject;

public abstract class d {

    public static String g = "POST";

    public static String h = "GET";

    protected String         i;

    public d(String url) {
        this.i = url;
    }

    public void b(String url) {
        this.i = url;
    }

    public Map<String, Object> c() {
        return null;
    }
    
    public Map<String, a_2> b() {
        return null;
    }

    public abstract String e();
    
    protected String f() {
        return g;
    }

    public String j() {
        return i;
    }
    
    /**
     * Pairs a name with raw bytes, the value type of the map b returns.
     */
    public static class a_2 {

        String a;

        byte[] b;

        public a_2(String name, byte[] data) {
            this.a = name;
            this.b = data;
        }
    }
    
    public abstract JSONObject d();
}
