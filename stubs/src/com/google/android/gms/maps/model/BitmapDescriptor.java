// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services 11.x): the
// picture a marker would be drawn with (a bitmap, or the default pin in a hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
