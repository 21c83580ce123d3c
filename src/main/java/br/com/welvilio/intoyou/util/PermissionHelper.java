/*
 * Wraps Android runtime-permission checks and requests from the support library, the GPS provider
 * check, and a hand-off of the location settings check to the hosting activity.
 */
package br.com.welvilio.intoyou.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.LocationBaseActivity;
import br.com.welvilio.intoyou.model.Action;

public class PermissionHelper {

    public static boolean hasCoarseLocation(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestPermissions(FirebaseBaseActivity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true only for PERMISSION_GRANTED, so a denied permission and an undeclared
     * permission both return false.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so network-based location being available does not make
        // this true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void checkLocationSettings(LocationBaseActivity activity, Action callback) {
        activity.checkLocationSettings(callback);
    }
}
