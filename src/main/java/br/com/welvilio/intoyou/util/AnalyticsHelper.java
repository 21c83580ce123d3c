/*
 * Logs analytics events through the activity's analytics object, each with an empty parameter
 * bundle; logInitEvent is logEvent with the name init.
 */
package br.com.welvilio.intoyou.util;

import android.os.Bundle;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

public class AnalyticsHelper {

    public static void logInitEvent(FirebaseBaseActivity activity) {
        Bundle params = new Bundle();
        activity.analytics.logEvent("init", params);
    }

    public static void logEvent(FirebaseBaseActivity activity, String eventName) {
        Bundle params = new Bundle();
        activity.analytics.logEvent(eventName, params);
    }
}
