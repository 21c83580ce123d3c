// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Play services 11.x). The
// stand-in map draws nothing, so only the center is kept.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    LatLng center;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
