// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services 11.x): how
// often and how precisely locations are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    int priority = 102;
    long interval = 3600000L;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        // The platform provider takes one interval; the requested one is used.
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
