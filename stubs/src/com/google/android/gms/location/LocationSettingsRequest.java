// Stand-in for com.google.android.gms.location.LocationSettingsRequest (Google Play services
// 11.x): the location settings a request needs. The settings check answers satisfied whatever
// is asked, so the request carries nothing.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
