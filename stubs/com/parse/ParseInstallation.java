// Stands in for the Parse Android SDK's ParseInstallation: one installation whose values
// (channels, province, city, exam ...) are kept in memory; saving sends nothing.
package com.parse;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ParseInstallation {

    private static final ParseInstallation current = new ParseInstallation();

    final Map<String, Object> values = new HashMap<String, Object>();
    int saveCount;

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public synchronized JSONArray getJSONArray(String key) {
        Object value = values.get(key);
        if (value instanceof Collection) {
            return new JSONArray((Collection) value);
        }
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void saveInBackground() {
        saveCount++;
    }
}
