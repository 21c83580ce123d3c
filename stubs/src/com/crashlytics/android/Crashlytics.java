// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics 2.x): the user details that would
// go with crash reports are written to the log, not sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "User identifier: " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i("Crashlytics", "User email: " + email);
    }

    public static void setUserName(String name) {
        Log.i("Crashlytics", "User name: " + name);
    }
}
