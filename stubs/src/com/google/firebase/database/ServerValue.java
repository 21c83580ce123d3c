// Stand-in for com.google.firebase.database.ServerValue (Firebase Realtime Database 11.x): a
// placeholder that the write replaces by the time of the write, in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
