// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services 11.x): the
// picture a marker would be drawn with. The stand-in map draws nothing, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
