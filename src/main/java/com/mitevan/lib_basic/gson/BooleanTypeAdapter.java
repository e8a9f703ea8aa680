package com.mitevan.lib_basic.gson;

import com.d.a.d.a_2;
import com.d.a.d.c_2;
import com.d.a.d.d_2;
import com.d.a.x;

import java.io.IOException;

public class BooleanTypeAdapter extends x<Boolean> {

    @Override
    public void write(d_2 jsonWriter, Boolean value) throws IOException {
        if (value == null) {
            jsonWriter.f();
        } else {
            jsonWriter.a(value);
        }
    }

    // Accepts booleans, numbers (non-zero is true) and strings
    @Override
    public Boolean read(a_2 jsonReader) throws IOException {
        Boolean result;
        c_2 peek = jsonReader.f();
        switch (peek) {
            case NULL:
                jsonReader.j();
                result = null;
                break;
            case BOOLEAN:
                result = jsonReader.i();
                break;
            case NUMBER:
                result = jsonReader.m() != 0;
                break;
            case STRING:
                String json = jsonReader.h();
                result = Boolean.parseBoolean(json);
                break;
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
        return result;
    }
}
