/*
 * Converts JSON values to and from Boolean for Gson. Writing emits a JSON boolean or null. Reading
 * peeks at the next token and maps null, boolean, number and string tokens onto a Boolean,
 * throwing for arrays, objects and other tokens.
 */
package com.mitevan.lib_basic.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter jsonWriter, Boolean value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(value);
        }
    }

    // Accepts booleans, numbers (non-zero is true) and strings
    @Override
    public Boolean read(JsonReader jsonReader) throws IOException {
        Boolean result;
        JsonToken peek = jsonReader.peek();
        switch (peek) {
            case NULL:
                jsonReader.nextNull();
                result = null;
                break;
            case BOOLEAN:
                result = jsonReader.nextBoolean();
                break;
            case NUMBER:
                // nextInt reads the whole number, so 5 or -1 give true and 0 gives false; a
                // fractional or out-of-int-range number throws instead.
                result = jsonReader.nextInt() != 0;
                break;
            case STRING:
                String json = jsonReader.nextString();
                // Only a case-insensitive "true" yields true, so "1" or "yes" give false.
                result = Boolean.parseBoolean(json);
                break;
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
        return result;
    }
}
