// Stand-in for com.google.android.gms.location.SettingsApi (Google Play services 11.x). Location
// comes from the platform LocationManager, which needs no settings change: the check answers
// satisfied.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<>(new LocationSettingsResult(Status.RESULT_SUCCESS));
    }
}
