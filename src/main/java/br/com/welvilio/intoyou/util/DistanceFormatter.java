/*
 * Computes the distance between two profiles' stored coordinates and shows it in the unit the user
 * picked. The stored preference prefDistance, defaulting to the integer parsed from
 * R.string.configDistance, selects miles when it is 1 and kilometers otherwise.
 * distanceInUserUnits and distanceUnitLabel read it the same way, so the number and its label
 * always agree.
 */
package br.com.welvilio.intoyou.util;

import android.location.Location;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.UserProfile;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DistanceFormatter {

    public static double distanceInUserUnits(FirebaseBaseActivity activity, UserProfile profile, UserProfile friendProfile) {
        double lat1 = profile.lat;
        double lng1 = profile.lng;
        double lat2 = friendProfile.lat;
        double lng2 = friendProfile.lng;

        float[] results = new float[3];
        // results[0] receives the computed distance between the two points in meters.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);

        double meters = results[0];
        double km = meters / 1000.0;

        int distanceOption = Prefs.getInt(activity, "prefDistance", Integer.parseInt(activity.getString(R.string.configDistance)));
        double distance = 0.0;
        // option 1 means miles, anything else kilometers
        if (distanceOption == 1) {
            // Uses 1.609 km per mile, so 16.09 km gives 10.0.
            distance = km / 1.609;
        } else {
            distance = km;
        }
        return distance;
    }

    public static String distanceUnitLabel(FirebaseBaseActivity activity) {
        int distanceOption = Prefs.getInt(activity, "prefDistance", Integer.parseInt(activity.getString(R.string.configDistance)));
        return activity.getString(distanceOption == 1 ? R.string.profile_distance_miles_short : R.string.profile_distance_kilometers_short);
    }

    public static String formatDistance(FirebaseBaseActivity activity, UserProfile profile, UserProfile friendProfile) {
        double distance = DistanceFormatter.distanceInUserUnits(activity, profile, friendProfile);
        // Uses the default locale's number format with at most one fraction digit and no unit, so
        // 12.34 becomes "12.3", or "12,3" where a comma is the decimal mark.
        NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        return formatter.format(distance);
    }

}
