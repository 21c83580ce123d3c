// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
// 11.x). The fused provider lives in the Play services app, so requests are handed on to the
// platform LocationManager: GPS and network for high accuracy, network otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

    public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        // The client's connection is not checked here, while the library throws
        // IllegalStateException for a client that is not connected yet.
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final int numUpdates = request.numUpdates;
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                if (requests.get(listener) != this) return;
                if (++count >= numUpdates) removeLocationUpdates(client, listener);
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        requests.put(listener, platformListener);
        // Each matching provider reports on its own, so with GPS and network both on the listener
        // may hear two locations per interval rather than one fused fix.
        for (String provider : manager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || (provider.equals(LocationManager.GPS_PROVIDER) && request.priority == 100 /* high accuracy */)) {
                manager.requestLocationUpdates(provider, request.interval, 0f, platformListener, Looper.getMainLooper());
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = requests.remove(listener);
        if (platformListener != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
