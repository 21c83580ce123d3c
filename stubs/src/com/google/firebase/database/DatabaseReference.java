// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database 11.x):
// a location in the in-memory tree that reads, writes and makes push keys.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0);
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Segments are kept as given, where the real child() throws on . # $ [ or ] in a path.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new key: 8 characters of the time in milliseconds and 12 random ones, so keys
     * sort in the order they were made (the random part counts up within one millisecond).
     */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = lastPushRandom.length - 1;
                while (i > 0 && lastPushRandom[i] == 63) {
                    lastPushRandom[i--] = 0;
                }
                lastPushRandom[i]++;
            } else {
                lastPushTime = now;
                for (int i = 0; i < lastPushRandom.length; i++) {
                    lastPushRandom[i] = random.nextInt(64);
                }
            }
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            for (int i = 0; i < lastPushRandom.length; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
            }
        }
        return child(new String(key));
    }

    /** Stores an object's fields (as Gson sees them), a map or a plain value; null removes. */
    public Task<Void> setValue(Object value) {
        // The task is already successful, where the real one completes once the server confirms
        // the write.
        database.write(Collections.singletonMap(path, toTree(new Gson().toJsonTree(value), System.currentTimeMillis())));
        return Tasks.forResult(null);
    }

    /** Writes each value at its key, which may be a path below this one ("a/b"). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            // Overlapping keys such as "a" and "a/b" are not refused as in the real library, and
            // they are written in HashMap order.
            values.put(child(entry.getKey()).path, toTree(new Gson().toJsonTree(entry.getValue()), now));
        }
        database.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** JSON to the stored tree, with ServerValue.TIMESTAMP placed as now. */
    private static Object toTree(JsonElement json, long now) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.size() == 1 && object.has(".sv") && "timestamp".equals(object.get(".sv").getAsString())) {
                return now;
            }
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Object child = toTree(entry.getValue(), now);
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Unlike the real database, which stores a list as children keyed 0, 1, 2, this conversion
        // has no case for a JSON array.
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}
