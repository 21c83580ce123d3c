// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services 11.x): a circle on a
// GoogleMap, holding the options it was added with.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final CircleOptions options;
    private final List<Circle> circles;

    /**
     * Made by GoogleMap.addCircle, which keeps the map's circles in the given list.
     */
    public Circle(CircleOptions options, List<Circle> circles) {
        this.options = options;
        this.circles = circles;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void remove() {
        circles.remove(this);
    }
}
