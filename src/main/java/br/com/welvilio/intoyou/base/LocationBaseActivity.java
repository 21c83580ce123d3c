package br.com.welvilio.intoyou.base;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.util.PermissionHelper;
import br.com.welvilio.intoyou.util.Prefs;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class LocationBaseActivity extends FirebaseBaseActivity implements
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2 {
    public com.google.android.gms.common.api.f googleApiClient;
    private Action pendingCallback;
    private int progressViewId;
    private int signInViewId;

    /**
     * Holds the activity weakly so a running lookup does not keep a finished activity alive.
     */
    private static class ReverseGeocodeTask extends AsyncTask<Void, Void, List<Address>> {
        private Action callback;
        private Location location;
        private WeakReference<FirebaseBaseActivity> activityRef;

        ReverseGeocodeTask(FirebaseBaseActivity activity, Location location, Action callback) {
            this.activityRef = new WeakReference<>(activity);
            this.location = location;
            this.callback = callback;
        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            Geocoder geocoder = new Geocoder(activityRef.get(), Locale.ENGLISH);
            List<Address> addresses = null;
            try {
                // At most one result is requested, and only the first address is used. An
                // IOException leaves the result null.
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1);
            } catch (IOException ioException) {
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);
                // The profile fields are updated and saved, and the callback runs, only when an
                // address was found and a user is set. Otherwise the callback is never invoked.
                if (user != null) {
                    UserProfile updatedUser = (UserProfile) user.deepClone();

                    updatedUser.id = user.id;
                    user.lat = location.getLatitude();
                    user.lng = location.getLongitude();
                    if (address.getCountryCode() != null) {
                        user.countryCode = address.getCountryCode().toLowerCase();
                    }
                    user.countryName = address.getCountryName();
                    user.locality = address.getLocality();
                    new SaveProfileRequest(activityRef.get()).run(null);

                    locationFetched = true;
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        }
    }

    /**
     * The view ids are kept so onActivityResult can swap the button back if sign-in fails. Request
     * code 9001 routes the result there.
     */
    public void startGoogleSignIn(int signInViewId, int progressViewId) {
        this.signInViewId = signInViewId;
        this.progressViewId = progressViewId;

        findViewById(signInViewId).setVisibility(View.GONE);
        findViewById(progressViewId).setVisibility(View.VISIBLE);

        startActivityForResult(
                com.google.android.gms.auth.api.a_2.h.a(googleApiClient), 9001);
    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
        Log.d(activityClassName, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void refresh() {
        if (googleApiClient != null && googleApiClient.j()) {
            com.google.android.gms.auth.api.a_2.h.b(googleApiClient);
        }
    }

    public void requestDeviceLocation() {
        requestLocationUpdates(null);
    }

    public void requestIpLocation() {
        fetchIpLocation(null);
    }

    public void requestLocationUpdates(final Action callback) {
        // Skips the request while one is in flight. Once a location is fetched, only a call with a
        // non-null callback fetches again.
        if (googleApiClient.j() && !locationFetching && ((!locationFetched) || callback != null)) {
            if (
                    loggedOut && user != null &&
                            android.support.v4.b.b_2.b(currentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
                locationFetching = true;
                try {
                    if (PermissionHelper.hasPermission(currentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        LocationRequest req = new LocationRequest();
                        req.a(10000L);
                        req.b(10000L);
                        req.b(5);
                        req.a(102);
                        com.google.android.gms.location.e.b.a(googleApiClient, req, new com.google.android.gms.location.d_2() {
                            @Override
                            public void a(Location location) {
                                if (location != null) {
                                    // locationFetching is cleared only when a non-null location
                                    // arrives. It stays set if no fix ever comes.
                                    locationFetching = false;
                                    if (googleApiClient.j()) {
                                        com.google.android.gms.location.e.b.a(googleApiClient, this);
                                    }
                                    new ReverseGeocodeTask(activity, location, callback).execute(new Void[0]);
                                }
                            }
                        }
                        );
                    }
                } catch (Exception e) {
                    FirebaseCrash.a(e);
                }
            }
        }
    }

    @Override
    public void c(Bundle bundle) {
        // Uses device location when coarse permission is held, otherwise falls back to the IP
        // lookup.
        if (PermissionHelper.hasPermission(currentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestDeviceLocation();
        } else {
            requestIpLocation();
        }
    }

    public void fetchIpLocation(final Action callback) {
        // This follows the same guard pattern as device location, using ipFetching and ipLocated.
        if (!ipFetching && ((!ipLocated) || callback != null)) {
            ipFetching = true;
            Request request = new Request.Builder()
                    .url("https://freegeoip.net/json/")
                    .build();

            new OkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    ipFetching = false;
                    FirebaseCrash.a(e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());

                        // The IP result is always stored in prefs.
                        Prefs.put(activity, "prefLocationLat", json.getDouble("latitude"));
                        Prefs.put(activity, "prefLocationLng", json.getDouble("longitude"));
                        if (json.getString("country_code") != null) {
                            Prefs.put(activity, "prefLocationCountryCode", json.getString("country_code").toLowerCase());
                        }
                        Prefs.put(activity, "prefLocationCountryName", json.getString("country_name"));
                        Prefs.put(activity, "prefLocationRegion", json.getString("region_name"));
                        Prefs.put(activity, "prefLocationLocality", json.getString("city"));

                        boolean locationFine = PermissionHelper.hasFineLocation(activity);
                        boolean locationCoarse = PermissionHelper.hasCoarseLocation(activity);

                        // The profile is overwritten only for a signed-in user lacking fine or
                        // coarse permission, so a device-based location is not replaced by the IP
                        // one.
                        if (loggedOut && user != null &&
                                ((!locationFine) || (!locationCoarse))
                                ) {
                            user.email = user2.c();
                            user.lat = json.getDouble("latitude");
                            user.lng = json.getDouble("longitude");
                            if (json.getString("country_code") != null) {
                                user.countryCode = json.getString("country_code").toLowerCase();
                            }
                            user.countryName = json.getString("country_name");
                            user.region = json.getString("region_name");
                            user.locality = json.getString("city");
                            new SaveProfileRequest(activity).run(null);
                        }

                        ipFetching = false;
                        ipLocated = true;
                        if (callback != null) {
                            callback.call();
                        }

                    } catch (Exception ex) {
                        // On failure ipLocated stays false, so a later call retries.
                        ipFetching = false;
                        FirebaseCrash.a(ex);
                    }
                }
            });
        }
    }

    public void checkLocationSettings(Action action) {
        // Each call replaces any earlier pending callback.
        pendingCallback = action;
        LocationRequest req = new LocationRequest();
        long interval = 1 * 1000;
        req.a(interval);
        req.b(interval);
        req.a(100);

        com.google.android.gms.location.f.a_2 builder = new com.google.android.gms.location.f.a_2().a(req);
        builder.a(true);
        com.google.android.gms.location.e.d.a(googleApiClient, builder.a()).a(new l<com.google.android.gms.location.g>() {
            @Override
            public void a(com.google.android.gms.location.g result) {
                Status status = result.b();

                // Status 0 or 8502 runs the callback right away, and 6 starts a resolution whose
                // result comes back under request code 9102. Any other status drops the callback.
                switch (status.e()) {

                    case 0:
                        pendingCallback.call();
                        break;
                    case 6:
                        try {

                            status.a(activity, 9102);
                            break;
                        } catch (IntentSender.SendIntentException e) {
                        }
                        // falls through when the resolution could not be started

                    case 8502:
                        pendingCallback.call();
                        break;
                    default:
                        break;
                }
            }
        }
        );
    }

    @Override
    public void f(int cause) {
        Log.d(activityClassName, "onConnectionSuspended:");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001) {
            com.google.android.gms.auth.api.signin.b_2 result = com.google.android.gms.auth.api.a_2.h.a(data);
            if (result != null &&
                    result.c()) {

                signInWithGoogle(result.a());
            } else if (
                    findViewById(signInViewId) != null &&
                            findViewById(progressViewId) != null) {

                findViewById(signInViewId).setVisibility(View.VISIBLE);
                findViewById(progressViewId).setVisibility(View.GONE);
            }
        } else if (requestCode == 9102 && pendingCallback != null) {

            // RESULT_OK (-1) fetches the device location and then runs the callback.
            // RESULT_CANCELED (0) only runs the callback, and any other code does nothing.
            switch (resultCode) {
                case -1:
                    requestDeviceLocation();
                    // falls through: the callback runs in both cases

                case 0:
                    pendingCallback.call();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is already finishing, googleApiClient stays null.
        if (!isFinishing()) {

            GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.d)
                    .a(getString(R.string.default_web_client_id))
                    .b()
                    .d();

            googleApiClient = new com.google.android.gms.common.api.f.a_2(this)
                    .a(this, this)
                    .a(com.google.android.gms.auth.api.a_2.e_3, gso)
                    .a((com.google.android.gms.common.api.a_2) com.google.android.gms.appinvite.a_2.a)
                    .a((com.google.android.gms.common.api.a_2) com.google.android.gms.location.e.a)
                    .a((com.google.android.gms.common.api.f.b_2) this)
                    .b();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults counts as granted, because the loop never runs.
        boolean permissionsGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }
        if (permissionsGranted) {
            if (requestCode == 9101) {

                requestDeviceLocation();
            }
        }
        // The result is forwarded to the fragment in each of the three containers, whether or not
        // it was granted.
        android.support.v4.a.i fragment = e().a(R.id.layoutFrameDock);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        fragment = e().a(R.id.layoutFrameDockFixed);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        fragment = e().a(R.id.layoutViewpagerDock);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
