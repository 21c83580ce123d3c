// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services 11.x): a marker on a
// GoogleMap, holding the options it was added with.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> markers;

    /**
     * Made by GoogleMap.addMarker, which keeps the map's markers in the given list.
     */
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.options = options;
        this.markers = markers;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void hideInfoWindow() {
        // No info window is drawn, so there is nothing to hide.
    }

    public void remove() {
        markers.remove(this);
    }
}
