/*
 * Walks the user through granting location permission and turning on GPS, then hands control back
 * through restoreOriginalIntent. onCreate wires the buttons and calls updatePermissionState. That
 * method shows each step as pending or done, and it triggers the next pending step itself by
 * calling onClick. The results come back through onRequestPermissionsResult or the
 * checkLocationSettings callback. Both of those call updatePermissionState again, so the screen
 * advances on its own until both steps are done.
 */
package br.com.welvilio.intoyou;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.PermissionHelper;
import br.com.welvilio.intoyou.view.FancyButton;

/**
 * Each step has two buttons that swap visibility: a plain one that starts the step and a "pressed"
 * one that shows it is done.
 */
public class ProfilePermissionLocationActivity extends DrawerActivity implements View.OnClickListener {


    private ViewGroup cancelLayout;
    private FancyButton cancelButton;
    private FancyButton permissionButton;
    private FancyButton gpsButton;

    private FancyButton permissionPressedButton;
    private FancyButton gpsPressedButton;


    /**
     * Checks the state, and also acts on it: a missing permission starts the permission request at
     * once, and GPS is only asked for after the permission is in place.
     */
    private void updatePermissionState() {

        boolean locationReady = false;

        if (PermissionHelper.hasCoarseLocation(this)) {
            permissionButton.setVisibility(View.GONE);
            permissionPressedButton.setVisibility(View.VISIBLE);

            locationReady = true;
        } else {
            permissionButton.setVisibility(View.VISIBLE);
            permissionPressedButton.setVisibility(View.GONE);

            // Starts the system permission request with no tap from the user, so every refresh
            // with the permission still missing asks again.
            onClick(permissionButton);
        }


        if (PermissionHelper.isGpsEnabled(this)) {
            gpsButton.setVisibility(View.GONE);
            gpsPressedButton.setVisibility(View.VISIBLE);
        } else {
            gpsButton.setVisibility(View.VISIBLE);
            gpsPressedButton.setVisibility(View.GONE);

            // The GPS settings check only starts once the permission exists, so the two prompts
            // never stack up.
            if (locationReady) {
                onClick(gpsButton);
            }

            // Cleared whether or not the GPS prompt was started, so the screen stays open until a
            // later refresh sees GPS on.
            locationReady = false;
        }


        // Permission granted and GPS on: leave the screen
        if (locationReady) {
            onClick(cancelButton);
        }
    }


    /**
     * Back does the same as Cancel, so leaving always marks location as asked.
     */
    @Override
    public void onBackPressed() {
        onClick(cancelButton);
    }

    @Override
    public void onClick(View view) {

        if (view.equals(cancelButton)) {
            // Set before leaving, so other code reading ProtectedActivity.locationAsked sees that
            // this screen was already shown.
            ProtectedActivity.locationAsked = true;

            restoreOriginalIntent(null);
        } else if (view.equals(permissionButton)) {
            AnalyticsHelper.logEvent(activity,"permission_location_btn_share");

            // Asks for coarse and fine location together under request code 9101;
            // onRequestPermissionsResult does not check that code.
            PermissionHelper.requestPermissions(this, new String[] {
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
            }, 9101);
        } else if (view.equals(gpsButton)) {
            AnalyticsHelper.logEvent(activity,"permission_location_btn_gps");

            PermissionHelper.checkLocationSettings(this, new Action() {
                @Override
                public void call() {

                        // Only a GPS that is now on refreshes the screen; if GPS stays off, the
                        // buttons are left as they are.
                        if (PermissionHelper.isGpsEnabled(activity)) {
                            updatePermissionState();
                        }
                }
            });
        } else if (view.equals(permissionPressedButton)) {
            // A tap on a step that is already done moves the user to the other step, unless that
            // step is done too.
            if (PermissionHelper.isGpsEnabled(this)) {
                return;
            }

            onClick(gpsButton);
        } else if (view.equals(gpsPressedButton)) {
            if (PermissionHelper.hasCoarseLocation(this)) {
                return;
            }

            onClick(permissionButton);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_permission_location);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        // If the base onCreate already finished this activity, returning here skips the view
        // lookups and analytics.
        if (isFinishing())
            return;

        setupToolbar(R.menu.menu_empty);

        setTitle(getResources().getString(R.string.permission_title));
        enableHomeUp();


        AnalyticsHelper.logEvent(activity,"permission_location_show");


        // Cancel
        cancelLayout = (ViewGroup) findViewById(R.id.vgCancel);

        // Only the Cancel row is hidden; cancelButton still gets its listener, and Back still goes
        // through it.
        if (loggedIn) {
            cancelLayout.setVisibility(View.GONE);
        }

        cancelButton = (FancyButton) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);


        // Buttons
        permissionButton = (FancyButton) findViewById(R.id.btnPermission);
        permissionButton.setOnClickListener(this);

        gpsButton = (FancyButton) findViewById(R.id.btnGPS);
        gpsButton.setOnClickListener(this);

        permissionPressedButton = (FancyButton) findViewById(R.id.btnPermissionPressed);
        permissionPressedButton.setOnClickListener(this);

        gpsPressedButton = (FancyButton) findViewById(R.id.btnGPSPressed);
        gpsPressedButton.setOnClickListener(this);


        // Must run last, because it may call onClick, which compares the view against all four
        // button fields and the cancel button.
        updatePermissionState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // True if either location permission was granted; a full denial leaves the screen as it
        // is, with no retry.
        boolean converted = false;

        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsHelper.logEvent(activity, "permission_location_coarse_conversion");
                converted = true;
            }
            if (permissions[i].equals(android.Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsHelper.logEvent(activity, "permission_location_fine_conversion");
                converted = true;
            }
        }

        if (converted) {
            updatePermissionState();
        }
    }
}
