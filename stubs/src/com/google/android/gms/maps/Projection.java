// Stand-in for com.google.android.gms.maps.Projection (Google Play services 11.x): the visible
// region of a map view, worked out in Web Mercator from the camera and the view's size (256 dp
// of world at zoom 0, doubling each zoom level). The map is taken as seen from straight above.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256d * view.getResources().getDisplayMetrics().density * Math.pow(2d, camera.zoom);
        double x = (camera.target.longitude + 180d) / 360d * world;
        double sinLat = Math.max(-0.9999d, Math.min(0.9999d, Math.sin(Math.toRadians(camera.target.latitude))));
        double y = (0.5d - Math.log((1d + sinLat) / (1d - sinLat)) / (4d * Math.PI)) * world;
        double halfWidth = view.getWidth() / 2d, halfHeight = view.getHeight() / 2d;

        double west = -180d, east = Math.nextDown(180d);
        if (halfWidth * 2d < world) {
            west = (x - halfWidth) / world * 360d - 180d;
            east = (x + halfWidth) / world * 360d - 180d;
        }
        double north = latitudeAt(Math.max(0d, y - halfHeight) / world);
        double south = latitudeAt(Math.min(world, y + halfHeight) / world);
        // Only the bounds are built, where the real VisibleRegion also gives its nearLeft,
        // nearRight, farLeft and farRight corners.
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private static double latitudeAt(double fraction) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2d * Math.PI * fraction)));
    }
}
