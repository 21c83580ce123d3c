// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services 11.x).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // The stand-in map draws no markers.
        return this;
    }
}
