// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config
// 11.x). The defaults are read from the app's XML resource
// (<defaultsMap><entry><key/><value/></entry>...). The config server is a map that only a test's
// own call (setServerValues) fills: a fetch takes its values, and activateFetched makes them the
// active ones, kept in the app's data as the library keeps them, over the defaults.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    /** What the config server holds. */
    private static final Map<String, String> server = new HashMap<>();

    private final Map<String, String> values = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * For tests only: the values the config server holds from now on.
     */
    public static synchronized void setServerValues(Map<String, String> serverValues) {
        server.clear();
        server.putAll(serverValues);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        // Only the settings are carried, where the real info also tells when the last fetch
        // happened and how it ended.
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Reads the defaults from the app's XML resource. The real library reaches the app's resources
     * through the context its init provider records; this stand-in asks the process for its
     * application.
     */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            defaults.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults resource", e);
            return;
        } finally {
            parser.close();
        }
        values.clear();
        values.putAll(defaults);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (FirebaseRemoteConfig.class) {
            // This stub ignores cacheExpirationSeconds and takes the server's values on every
            // call. The real fetch reuses values fetched within that many seconds and may be
            // throttled.
            fetched = new HashMap<>(server);
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values the active ones; false when nothing was fetched since. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        SharedPreferences.Editor editor = activated().edit().clear();
        for (Map.Entry<String, String> entry : fetched.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        fetched = null;
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        String value = value(key);
        return value != null && value.toLowerCase().matches("1|true|t|yes|y|on");
    }

    public synchronized double getDouble(String key) {
        try {
            return Double.parseDouble(value(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The active value of the key, else its default. */
    private String value(String key) {
        return activated().getString(key, values.get(key));
    }

    private static SharedPreferences activated() {
        return ActivityThread.currentApplication().getSharedPreferences("remote_config_activated", Context.MODE_PRIVATE);
    }
}
