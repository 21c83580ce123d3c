// Stand-in for io.fabric.sdk.android.Fabric (Fabric 1.x): starting the kits only logs them, as
// nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                // Only logs the kit; Fabric initializes each one.
                Log.i("Fabric", "Initializing " + kit.getClass().getName());
            }
        }
        return singleton;
    }
}
