/*
 * Adds Google Play services on top of the Firebase base. onCreate builds a GoogleApiClient for
 * Google sign-in, app invites and location, and the activity offers two ways to set the user's
 * location. When the client connects, onConnected uses the fused device location if coarse
 * permission is granted and an IP lookup otherwise; a device fix is reverse-geocoded in a
 * background task and then saved to the profile. Static flags shared across activities stop
 * repeated or overlapping lookups. Google sign-in returns through onActivityResult with code 9001
 * and is passed to signInWithGoogle, while the settings dialog returns with 9102 and runs the
 * action stored by checkLocationSettings.
 */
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
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onCreate with enableAutoManage, which connects and disconnects the client with this
     * activity's lifecycle; it stays null when the activity was already finishing.
     */
    public com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    /**
     * Set by checkLocationSettings and run from the settings result or from onActivityResult for
     * code 9102; a later call replaces an earlier action.
     */
    private Action pendingCallback;
    /**
     * View ids stored by startGoogleSignIn, so a failed sign-in can swap the views back in
     * onActivityResult.
     */
    private int progressViewId;
    private int signInViewId;
    /**
     * Process-wide guards for the device and IP location lookups.
     */
    public static boolean locationFetching = false;
    /**
     * Set once a reverse geocode saves a device location; after that, requestLocationUpdates
     * proceeds only when given a callback.
     */
    public static boolean locationFetched = false;
    /**
     * IP counterparts of the two device flags above: ipFetching blocks parallel lookups and
     * ipLocated limits repeats to calls that pass a callback.
     */
    public static boolean ipFetching = false;
    public static boolean ipLocated = false;

    /**
     * Runs Geocoder off the main thread and applies the first address to the current user back on
     * the main thread. The activity is held through a WeakReference so a queued task does not keep
     * it in memory.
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
            // Locale.ENGLISH makes the returned country and locality names English regardless of
            // the device language.
            Geocoder geocoder = new Geocoder(activityRef.get(), Locale.ENGLISH);
            List<Address> addresses = null;
            try {
                // Asks for at most one result; an IOException, such as a missing network, leaves
                // the list null.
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
            // A null or empty result ends the task without saving, so locationFetched stays false
            // and the callback does not run.
            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);
                if (user != null) {
                    UserProfile updatedUser = (UserProfile) user.deepClone();

                    updatedUser.id = user.id;
                    // Coordinates come from the device fix and names from the geocoded address;
                    // the country code is lowercased, so BR becomes br.
                    user.lat = location.getLatitude();
                    user.lng = location.getLongitude();
                    if (address.getCountryCode() != null) {
                        user.countryCode = address.getCountryCode().toLowerCase();
                    }
                    user.countryName = address.getCountryName();
                    user.locality = address.getLocality();
                    // The profile is saved before locationFetched is set and before the callback
                    // runs.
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
     * Hides the sign-in button, shows the progress view and launches the Google account picker
     * with request code 9001. The ids are kept so onActivityResult can undo the swap if sign-in
     * fails.
     */
    public void startGoogleSignIn(int signInViewId, int progressViewId) {
        this.signInViewId = signInViewId;
        this.progressViewId = progressViewId;

        findViewById(signInViewId).setVisibility(View.GONE);
        findViewById(progressViewId).setVisibility(View.VISIBLE);

        startActivityForResult(
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        Log.d(activityClassName, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void signOutGoogle() {
        // Signs out only when the client exists and is connected; otherwise nothing happens.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient);
        }
    }

    public void requestDeviceLocation() {
        requestLocationUpdates(null);
    }

    public void requestIpLocation() {
        fetchIpLocation(null);
    }

    /**
     * Starts fused location updates when the client is connected, no fetch is running, and either
     * no location was saved yet or a callback is passed. The user must also be signed in, loaded
     * and hold coarse permission. The first non-null fix removes the listener and hands the
     * location to ReverseGeocodeTask.
     */
    public void requestLocationUpdates(final Action callback) {
        if (googleApiClient.isConnected() && !locationFetching && ((!locationFetched) || callback != null)) {
            if (
                    loggedIn && user != null &&
                            android.support.v4.content.ContextCompat.checkSelfPermission(currentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Set before the request so concurrent callers are turned away; it is cleared on
                // the first non-null fix.
                locationFetching = true;
                try {
                    if (PermissionHelper.hasPermission(currentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        LocationRequest req = new LocationRequest();
                        // One update every 10 s (10000 ms), at most five updates, of which only
                        // the first non-null one is used.
                        req.setInterval(10000L);
                        req.setFastestInterval(10000L);
                        req.setNumUpdates(5);
                        req.setPriority(102);
                        com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, req, new com.google.android.gms.location.LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                if (location != null) {
                                    locationFetching = false;
                                    if (googleApiClient.isConnected()) {
                                        // this is the anonymous listener, so only these updates
                                        // are stopped.
                                        com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                                    }
                                    new ReverseGeocodeTask(activity, location, callback).execute(new Void[0]);
                                }
                            }
                        }
                        );
                    }
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The location source is chosen again on every connect: device location with coarse
        // permission, the IP lookup without it.
        if (PermissionHelper.hasPermission(currentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestDeviceLocation();
        } else {
            requestIpLocation();
        }
    }

    /**
     * Requests the URL in R.string.ip_lookup_url and reads latitude, longitude, country_code,
     * country_name, region_name and city from the JSON reply. The values are stored in Prefs first
     * and written to the profile only under the condition below. ipFetching is cleared on failure,
     * on success and on any exception, while ipLocated is set only on success.
     */
    public void fetchIpLocation(final Action callback) {
        if (!ipFetching && ((!ipLocated) || callback != null)) {
            ipFetching = true;
            Request request = new Request.Builder()
                    .url(getString(R.string.ip_lookup_url))
                    .build();

            // OkHttp runs this callback on its own background thread, so the Prefs writes, the
            // profile save and callback.call() all happen off the main thread.
            new OkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    ipFetching = false;
                    FirebaseCrash.report(e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());

                        Prefs.putDouble(activity, "prefLocationLat", json.getDouble("latitude"));
                        Prefs.putDouble(activity, "prefLocationLng", json.getDouble("longitude"));
                        // org.json getString throws JSONException for a missing key, which lands
                        // in the catch below with ipFetching reset and ipLocated left false.
                        if (json.getString("country_code") != null) {
                            Prefs.putString(activity, "prefLocationCountryCode", json.getString("country_code").toLowerCase());
                        }
                        Prefs.putString(activity, "prefLocationCountryName", json.getString("country_name"));
                        Prefs.putString(activity, "prefLocationRegion", json.getString("region_name"));
                        Prefs.putString(activity, "prefLocationLocality", json.getString("city"));

                        boolean locationFine = PermissionHelper.hasPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
                        boolean locationCoarse = PermissionHelper.hasCoarseLocation(activity);

                        // The profile is overwritten only for a signed-in user lacking both fine and
                        // coarse permission, so a device-based location is not replaced by the IP
                        // one.
                        if (loggedIn && user != null &&
                                ((!locationFine) && (!locationCoarse))
                                ) {
                            // The email is copied from firebaseUser as well, so the saved profile
                            // carries the signed-in email.
                            user.email = firebaseUser.getEmail();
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
                        ipFetching = false;
                        FirebaseCrash.report(ex);
                    }
                }
            });
        }
    }

    /**
     * Stores the action and asks Play services whether the current settings satisfy a request with
     * a 1 s (1000 ms) interval. Status code 0 and 8502 run the action at once. Code 6 opens the
     * resolution dialog, whose answer comes back to onActivityResult as request 9102. Any other
     * code drops the action.
     */
    public void checkLocationSettings(Action action) {
        pendingCallback = action;
        LocationRequest req = new LocationRequest();
        long interval = 1 * 1000;
        req.setInterval(interval);
        req.setFastestInterval(interval);
        req.setPriority(100);

        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(req);
        builder.setAlwaysShow(true);
        com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
            @Override
            public void onResult(com.google.android.gms.location.LocationSettingsResult result) {
                Status status = result.getStatus();

                switch (status.getStatusCode()) {

                    case 0:
                        pendingCallback.call();
                        break;
                    case 6:
                        try {

                            status.startResolutionForResult(activity, 9102);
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
    public void onConnectionSuspended(int cause) {
        Log.d(activityClassName, "onConnectionSuspended:");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 9001 matches startGoogleSignIn. On success the account goes to signInWithGoogle; on
        // failure or cancel, the sign-in button and progress view are swapped back if both exist
        // in this layout.
        if (requestCode == 9001) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null &&
                    result.isSuccess()) {

                signInWithGoogle(result.getSignInAccount());
            } else if (
                    findViewById(signInViewId) != null &&
                            findViewById(progressViewId) != null) {

                findViewById(signInViewId).setVisibility(View.VISIBLE);
                findViewById(progressViewId).setVisibility(View.GONE);
            }
        } else if (requestCode == 9102 && pendingCallback != null) {

            // RESULT_OK means the user accepted the settings change, so a device fetch is
            // requested before the action runs; a cancel runs the action alone.
            switch (resultCode) {
                case RESULT_OK:
                    requestDeviceLocation();
                    // falls through: the callback runs in both cases

                case RESULT_CANCELED:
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

        // A finishing activity skips building the client.
        if (!isFinishing()) {

            // requestIdToken with the web client id makes the sign-in result carry the ID token
            // that signInWithGoogle exchanges with Firebase.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            // enableAutoManage registers this activity as the connection failure listener, and
            // addConnectionCallbacks routes onConnected and onConnectionSuspended here.
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(com.google.android.gms.appinvite.AppInvite.API)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With an empty grantResults array the loop finds no denial, so permissionsGranted stays
        // true.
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
        // The result is passed on to whatever fragment sits in each of the three dock containers,
        // whether or not that fragment made the request.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutFrameDock);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        fragment = getSupportFragmentManager().findFragmentById(R.id.layoutFrameDockFixed);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        fragment = getSupportFragmentManager().findFragmentById(R.id.layoutViewpagerDock);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
