// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services 11.x). The
// stand-in maps need nothing loaded.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public static int initialize(Context context) {
        // This stub always reports success, where the real one can report that Play services are
        // missing.
        return ConnectionResult.SUCCESS;
    }
}
