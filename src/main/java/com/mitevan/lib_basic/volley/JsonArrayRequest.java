package com.mitevan.lib_basic.volley;

import com.a.a.a.h;
import com.a.a.a.o;
import com.a.a.j;
import com.a.a.l;
import com.a.a.p;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends o<JSONArray> {

    // method 0 is GET
    public JsonArrayRequest(String url,
                            p.b_2<JSONArray> listener,
                            p.a_2 errorListener) {
        super(0, url, null, listener, errorListener);
    }

    public JsonArrayRequest(int method, String url,
                            p.b_2<JSONArray> listener,
                            p.a_2 errorListener) {
        super(method, url, null, listener, errorListener);
    }

    /**
     * Turns the body bytes into a JSON array. Encoding and parse failures are wrapped and returned
     * as an error result, not thrown.
     */
    @Override
    protected p<JSONArray> parseNetworkResponse(j response) {

        try {
            String jsonString = new String(
                    response.b,
                    h.a(response.c));
            return p.a(
                    NBSJSONArrayInstrumentation.init(jsonString),
                    h.a(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new l(e));
        } catch (JSONException e) {
            return p.a(new l(e));
        }
    }
}
