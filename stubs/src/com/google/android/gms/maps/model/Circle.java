// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services 11.x): a circle on a
// GoogleMap, holding the options it was added with. The map draws no circles, so removing one
// has nothing to do.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void remove() {
    }
}
