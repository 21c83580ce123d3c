/*
 * Loads users close to a location from the server, sending gender and age filters together with a
 * cached last distance. That distance lives in a static field and in prefs, and saveLastDistance
 * writes both. run takes the filters from prefs or, when logged in with a loaded user, from that
 * user. The task finishes on any server result.
 */
package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.BaseActivity;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.util.Prefs;

public class DistanceRequest extends ApiTask {

    /**
     * Shared by all instances. 0 means no distance is cached in memory, which makes run consult
     * prefs.
     */
    private static double lastDistance;

    public DistanceRequest(FirebaseBaseActivity context) {
        super(context);
    }

    public static void saveLastDistance(BaseActivity app, double lastDistance) {
        DistanceRequest.lastDistance = lastDistance;
        Prefs.putDouble(app, "prefCacheCloseToMeLastDistance", lastDistance);
    }

    @Override
    public void run(final Callback callback) {
        // The cached distance is reused for a limited number of runs, then reset.
        if (lastDistance == 0) {
            int qtde = Prefs.getInt(app, "prefCacheCloseToMeQtde", 0);
            // The counter limits reloads from prefs. With stored values 0 to 8 it is incremented
            // and the saved distance loaded, which allows nine reloads. At 9 the counter and the
            // saved distance are cleared and 0 is sent.
            if (qtde <= 8) {
                Prefs.putInt(app, "prefCacheCloseToMeQtde", ++qtde);
                lastDistance = Prefs.getDouble(app, "prefCacheCloseToMeLastDistance", 0.0);
            } else {
                lastDistance = 0;
                Prefs.putInt(app, "prefCacheCloseToMeQtde", 0);
                Prefs.putDouble(app, "prefCacheCloseToMeLastDistance", 0.0);
            }
        }

        // -1 and 0.0 are the defaults used when these prefs are unset.
        int gender = Prefs.getInt(app, "prefGenderInterested", -1);
        int ageMin = Prefs.getInt(app, "preAgeMinInterested", -1);
        int ageMax = Prefs.getInt(app, "preAgeMaxInterested", -1);
        double lat = Prefs.getDouble(app, "prefLocationLat", 0.0);
        double lng = Prefs.getDouble(app, "prefLocationLng", 0.0);

        // When logged in with a loaded profile, the profile's gender and age range replace the
        // prefs.
        if (ProtectedActivity.loggedIn && ProtectedActivity.user != null) {
            gender = ProtectedActivity.user.genderHerHim;
            ageMin = ProtectedActivity.user.ageRangeMinHerHim;
            ageMax = ProtectedActivity.user.ageRangeMaxHerHim;
            // The user's coordinates are used only when at least one is nonzero, so a user at
            // (0,0) keeps the pref location.
            if (ProtectedActivity.user.lat != 0 || ProtectedActivity.user.lng != 0) {
                lat = ProtectedActivity.user.lat;
                lng = ProtectedActivity.user.lng;
            }
        }
        new ServerClient().loadUsersCloseToMe(app, gender, ageMin, ageMax, lat, lng, lastDistance, wrapCallback(callback));
    }
}
