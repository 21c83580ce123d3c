// Stand-in for com.google.firebase.crash.FirebaseCrash (Firebase Crash Reporting 11.x): reports
// are written to the log, not sent anywhere.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported", throwable);
    }
}
