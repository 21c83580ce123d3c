// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services
// 11.x).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // The real factory fails until maps are initialized, but this stub never does.
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
