// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database 11.x):
// one in-memory JSON tree for the whole process. Value listeners are called on the main thread,
// once when added and again each time the data they watch changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Nested maps (children in key order) whose leaves are String, Long, Double or Boolean. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // The whole tree lives in this process, so there is no connection to open or close.
    public void goOnline() {
    }

    public void goOffline() {
    }

    /** A copy of the value at path, or null when nothing is stored there. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return copy(node);
    }

    /** Stores each value (null removes) at its path, then tells the listeners whose data changed. */
    synchronized void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            root = put(root, entry.getKey(), 0, entry.getValue());
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            deliver(registration);
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener, single);
        if (!single) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registrations.remove(registration);
            }
        }
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            map.remove(path.get(depth));
        } else {
            map.put(path.get(depth), child);
        }
        // Like the real database, a node left without children no longer exists.
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** Posts a snapshot when the watched value differs from the one last delivered. */
    private void deliver(final Registration registration) {
        final Object value = registration.query.limit(read(registration.query.path));
        if (registration.delivered && (value == null ? registration.last == null : value.equals(registration.last))) {
            return;
        }
        registration.delivered = true;
        registration.last = value;
        final DataSnapshot snapshot = new DataSnapshot(registration.query.key(), value);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean active;
                synchronized (FirebaseDatabase.this) {
                    active = registration.single || registrations.contains(registration);
                }
                if (active) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
