/*
 * Base fragment that binds to its hosting activity on attach and runs location-dependent work once
 * a location is available. runWithPermissionCheck remembers its callback. On a location-capable
 * host it then asks for live updates when both fine and coarse permission are held, and for an
 * IP-based location otherwise, calling the callback from either path. onRequestPermissionsResult
 * replays the remembered callback after a location grant, while the pause and resume hooks adjust
 * the host window's focus and soft input mode.
 */
package br.com.welvilio.intoyou.base.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.ActivityCallbacks;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.LocationBaseActivity;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.PermissionHelper;

public class BaseFragment extends Fragment {

    public FirebaseBaseActivity activity;

    private Action pendingCallback;

    /**
     * A null callback replays the last stored one, and a non-null one replaces it, so the
     * permission result handler can rerun the most recent request.
     */
    public void runWithPermissionCheck(boolean abort, Action callback) {

        if(callback == null) {
            callback = pendingCallback;
        } else {
            pendingCallback = callback;
        }

        final Action target = callback;
        if (activity instanceof LocationBaseActivity) {
            boolean hasFineLocationAccess = PermissionHelper.hasPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            boolean hasCoarseLocationAccess = PermissionHelper.hasCoarseLocation(activity);

            // Live updates need both permissions; holding only one falls back to IP location.
            if (hasFineLocationAccess && hasCoarseLocationAccess) {
                ((LocationBaseActivity) activity).requestLocationUpdates(new Action() {
                    @Override
                    public void call() {
                        target.call();
                    }
                });
            } else {
                ((LocationBaseActivity) activity).fetchIpLocation(new Action() {
                    @Override
                    public void call() {
                        target.call();
                    }
                });
            }
        } else {
            // A host without location support runs the callback at once.
            callback.call();
        }
    }

    public void onBecomeVisible() {
    }

    public void showLocationError(){
        Toast.makeText(activity, getString(R.string.map_location_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity stays unset unless the context implements ActivityCallbacks, and the cast
        // requires such a host to be a FirebaseBaseActivity.
        if (context instanceof ActivityCallbacks) {
            this.activity = (FirebaseBaseActivity) context;

            // Covers a fragment that is attached while already marked visible to the user.
            if(getUserVisibleHint()){
                onBecomeVisible();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().clearFocus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allowed = false;
        // permissions and grantResults are parallel arrays; a grant of either location permission
        // counts and logs its own analytics event.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsHelper.logEvent(activity, "permission_location_coarse_conversion");
                    allowed = true;
                }
            }

            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsHelper.logEvent(activity, "permission_location_fine_conversion");
                    allowed = true;
                }
            }
        }

        // A fragment recreated while the request was showing holds no pending callback to replay.
        if (allowed && pendingCallback != null) {
            // Example: if only coarse is granted, allowed becomes true, but the replay takes the
            // IP-location path because fine is still missing.
            runWithPermissionCheck(true, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getWindow().setSoftInputMode(1042);
    }

}
