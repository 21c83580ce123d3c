// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database 11.x): an
// unchanging copy of the data at one location.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A Map of children, a String, Long, Double or Boolean, or null when nothing is there. */
    public Object getValue() {
        return value;
    }

    /** The data mapped onto the fields of valueType, as Gson maps JSON onto them. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        Gson gson = new Gson();
        // Gson fills fields directly, so setters and annotations such as @PropertyName, which the
        // real mapper honours, are ignored.
        return gson.fromJson(gson.toJsonTree(value), valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
