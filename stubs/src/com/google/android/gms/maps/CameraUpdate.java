// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services 11.x): a change of
// camera, either to a whole new position or to a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return position != null ? position : new CameraPosition.Builder(current).zoom(zoom).build();
    }
}
