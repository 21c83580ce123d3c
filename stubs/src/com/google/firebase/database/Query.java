// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database 11.x): a path of
// the in-memory tree, optionally limited to its last children in key order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final int lastCount;

    Query(FirebaseDatabase database, List<String> path, int lastCount) {
        this.database = database;
        this.path = path;
        this.lastCount = lastCount;
    }

    public Query limitToLast(int limit) {
        // In this stub, a limit of zero or less means no limit, and a second call replaces the
        // first; the real method throws in both cases.
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Keeps only the last lastCount children of a read value. */
    Object limit(Object value) {
        if (lastCount <= 0 || !(value instanceof Map) || ((Map) value).size() <= lastCount) {
            return value;
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) value;
        List<String> keys = new ArrayList<>(map.keySet());
        return new TreeMap<>(map.tailMap(keys.get(keys.size() - lastCount)));
    }
}
