/*
 * Robolectric tests of the account flows, run under the backend rule. They cover Google and e-mail
 * sign-in, the startup steps a new or returning account goes through, the profile, passions and
 * location steps, deleting the account, signing out and the ad-free purchase. Each test drives
 * real activities, clicks views, answers dialogs through confirm, and checks the next started
 * activity, the shared ProtectedActivity.user, FirebaseAuth's current user and what Host.stored
 * reports. Static state such as ProtectedActivity.user, locationAsked and prefs carries across
 * steps, and some tests set it explicitly first.
 */
package br.com.welvilio.intoyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.EasyPassionButton;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The backend rule from Host, applied around every test.
     */
    @Rule
    public final TestRule backend = Host.backend();

    /**
     * Clicks the positive or negative button of the latest dialog, then drains the main looper so
     * work posted by the click runs before the next assertion.
     */
    private static void confirm(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btnDialogPositive : R.id.btnDialogNegative).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Class name of the activity that the given one started next, as reported by Host.started.
     */
    private static String startedClass(Activity activity) throws InterruptedException {
        return Host.started(activity).getComponent().getClassName();
    }

    /** From the create-account prompt: Google sign-in, then the new account's startup steps. */
    @Test
    public void googleSignInMakesTheAccountAndLeadsToLocationAndProfileSteps() throws Exception {
        Host.settled();
        String sub = UUID.randomUUID().toString();
        MainActivity main = Host.create(MainActivity.class, null);
        // ensureLoggedIn returns false for a user who is not signed in, and the create-account
        // prompt it shows is accepted by confirm.
        assertFalse(main.ensureLoggedIn());
        confirm(true);
        Activity signIn = Host.next(main);
        signIn.findViewById(R.id.buttonSignInGoogle).performClick();
        // The sign-in screen starts the Google request with request code 9001. The test answers it
        // with an id and an id token built by Host.googleToken for a random subject.
        Intent request = shadowOf(signIn).getNextStartedActivity();
        assertEquals(9001, shadowOf(signIn).getNextStartedActivityForResult().requestCode);
        shadowOf(signIn).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("id", sub).putExtra("idToken", Host.googleToken(sub, "Ana Lima")));

        List<String> screens = new ArrayList<>();
        Activity activity = signIn;
        // Follows the started activities until the profile editor, stopping after 8 hops. Back is
        // pressed on the location step each time it appears, so the chain goes on without a
        // permission answer.
        while (!(activity instanceof ProfileEditActivity) && screens.size() < 8) {
            if (activity instanceof ProfilePermissionLocationActivity)
                activity.onBackPressed();
            activity = Host.next(activity);
            screens.add(activity.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("MainActivity", "ProfilePermissionLocationActivity", "MainActivity",
                "LoadingActivity", "MainActivity", "ProfileEditActivity"), screens);
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        // The account's e-mail is derived from the random subject, and its uid becomes the shared
        // user's id.
        assertEquals(sub + "@example.com", account.getEmail());
        assertEquals(account.getUid(), ProtectedActivity.user.id);
        assertEquals("Ana Lima", ProtectedActivity.user.username);
        // Status 0 is stored before the profile is completed; profileEditSavesTheCompletedProfile
        // shows it moving to 1.
        assertTrue(Host.stored(account.getUid(), "status", "0"));
    }

    /** A returning user: the stored profile is loaded, its email and filter kept, and home follows. */
    @Test
    public void returningUserLoadsTheStoredProfileAndSkipsTheProfileSteps() throws Exception {
        String id = Host.signedIn(1, "", 0).id;
        // Stores, under that id, a profile with status 1, three passions and genderHerHim 2.
        Host.post("insertUpdateUser.php", "{\"id\":\"" + id + "\",\"username\":\"Bia\",\"status\":1,\"passions\":\"1;2;3\",\"genderHerHim\":2}");
        // Clearing the shared user makes MainActivity load the profile again through
        // LoadingActivity.
        ProtectedActivity.user = null;
        Activity loading = Host.next(Host.create(MainActivity.class, null));
        assertTrue(loading instanceof LoadingActivity);
        Activity home = Host.next(loading);
        assertTrue(home instanceof MainActivity && !home.isFinishing());
        assertEquals("Bia", ProtectedActivity.user.username);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(), ProtectedActivity.user.email);
        // The stored genderHerHim is copied into prefGenderInterested, the key
        // ProfileFilterActivity reads.
        assertEquals(2, Prefs.getInt(home, "prefGenderInterested", -1));
    }

    @Test
    public void cancelledGoogleSignInShowsTheButtonAgain() throws Exception {
        Host.settled();
        Activity signIn = Host.create(SignInActivity.class, null);
        signIn.findViewById(R.id.buttonSignInGoogle).performClick();
        // The button hides while the request is out. After a cancel it must come back with the
        // loading layout hidden, and the account stays anonymous.
        assertEquals(View.GONE, signIn.findViewById(R.id.buttonSignInGoogle).getVisibility());
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.buttonSignInGoogle).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.layoutLoading).getVisibility());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    /**
     * The (hidden) e-mail sign-in makes the account the first time and signs into it after, with
     * the typed password; another password neither signs in nor leaves the screen.
     */
    @Test
    public void emailSignInCreatesTheAccountOnceThenSignsIn() throws Exception {
        String uid = null;
        // Same name and password twice, then a different password: the first pass creates the
        // account, the second must land on the same uid, and the third must fail.
        for (String password : new String[]{"secret1", "secret1", "other22"}) {
            Host.settled();
            Activity signIn = Host.create(SignInActivity.class, null);
            ((TextView) signIn.findViewById(R.id.etFakeUsername)).setText(" zed na ");
            ((TextView) signIn.findViewById(R.id.etFakePassword)).setText(password);
            // The typed name has spaces around and inside it, and the asserted address drops all
            // of them.
            signIn.findViewById(R.id.btnSignInEmail).performClick();
            ShadowLooper.idleMainLooper();
            FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
            if (password.equals("other22")) {
                assertTrue(account.isAnonymous());
                assertFalse(signIn.isFinishing());
                // A wrong password leaves no dialog showing and keeps the screen open.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                return;
            }
            assertEquals("zedna@fakemail.com", account.getEmail());
            // uid is null on the first pass, so only the second pass compares.
            assertTrue(uid == null || uid.equals(account.getUid()));
            uid = account.getUid();
            assertTrue(signIn.isFinishing());
        }
    }

    /**
     * A new profile cannot be left; Done asks for the terms (declined: nothing saved), the privacy
     * policy and the missing age, then saves the profile.
     */
    @Test
    public void profileEditSavesTheCompletedProfile() throws Exception {
        // The account starts with status 0, as asserted below, so MainActivity's next screen is
        // the profile editor.
        UserProfile user = Host.signedIn(0, "", 1);
        Activity edit = Host.next(Host.create(MainActivity.class, null));
        assertTrue(edit instanceof ProfileEditActivity);
        // Back must not close an incomplete profile.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.btnDone).performClick();
        // Declining the terms saves nothing, and the status stays 0.
        confirm(false);
        assertEquals(0, user.status);
        edit.findViewById(R.id.btnDone).performClick();
        for (int i = 0; i < 3; i++)
            confirm(true);
        assertEquals(1, user.status);
        // Accepting the age dialog without typing gives 25, which also reaches the backend as
        // "25".
        assertEquals(25, user.age);
        assertEquals(MainActivity.class.getName(), startedClass(edit));
        assertTrue(Host.stored(user.id, "age", "25"));
        assertTrue(Host.stored(user.id, "status", "1"));
    }

    /** A complete profile from the drawer: a name under five letters is refused, a longer one saved. */
    @Test
    public void profileEditFromTheDrawerSavesAChangedName() throws Exception {
        // A complete profile with three passions; age and gender are filled so the editor opens on
        // a finished profile.
        UserProfile user = Host.signedIn(1, "0;5;6", 3);
        user.age = 30;
        user.gender = 2;
        MainActivity main = Host.create(MainActivity.class, null);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.layout_navigationdrawer);
        drawer.getHeaderView(0).findViewById(R.id.btnEditProfile).performClick();
        Activity edit = Host.next(main);
        edit.findViewById(R.id.btnUsername).performClick();
        // The short name is refused and the dialog stays open, so the second confirm hits the same
        // dialog with the longer name.
        for (String name : new String[]{"Bia", "Beatriz"}) {
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etUsername)).setText(name);
            confirm(true);
        }
        assertEquals("Beatriz", ((TextView) edit.findViewById(R.id.tvUsernameValue)).getText().toString());
        edit.findViewById(R.id.btnDone).performClick();
        confirm(true);
        confirm(true);
        assertEquals("Beatriz", user.username);
        assertTrue(Host.stored(user.id, "username", "Beatriz"));
        assertEquals(MainActivity.class.getName(), startedClass(edit));
    }

    @Test
    public void passionsTakeAtMostThreeAndSaveOnlyWithThree() throws Exception {
        UserProfile user = Host.signedIn(1, "", 1);
        Activity passions = Host.next(Host.create(MainActivity.class, null));
        assertTrue(passions instanceof PassionsEditActivity);
        passions.onBackPressed();
        assertFalse(passions.isFinishing());
        // Two tiles are picked, then Done is tried and refused, and then two more; the fourth is
        // ignored because three is the limit. The three picked tiles save as 0;5;6.
        int[] ids = {R.id.btnPassionBeach, R.id.btnPassionArt, R.id.btnPassionMusic, R.id.btnPassionCoffee};
        for (int i = 0; i < ids.length; i++) {
            if (i == 2) {
                passions.findViewById(R.id.btnDone).performClick();
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                confirm(true);
                assertEquals("", user.passions);
            }
            ((EasyPassionButton) passions.findViewById(ids[i])).btnPassion.performClick();
        }
        assertFalse(((EasyPassionButton) passions.findViewById(R.id.btnPassionCoffee)).selected);
        passions.findViewById(R.id.btnDone).performClick();
        assertEquals("0;5;6", user.passions);
        assertTrue(Host.stored(user.id, "passions", "0;5;6"));
        assertEquals(MainActivity.class.getName(), startedClass(passions));
    }

    @Test
    public void passionsPickedFromTheEditorShowInItsTiles() throws Exception {
        Host.signedIn(1, "0;5;6", 3).age = 30;
        MainActivity main = Host.create(MainActivity.class, null);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.layout_navigationdrawer);
        drawer.getHeaderView(0).findViewById(R.id.btnEditProfile).performClick();
        Activity edit = Host.next(main);
        edit.findViewById(R.id.btnPassions).performClick();
        Intent request = shadowOf(edit).getNextStartedActivity();
        // The request the editor started is run as the passions screen, and its result is then
        // handed back to the editor.
        Activity passions = Host.create(PassionsEditActivity.class, request);
        // Clicking the three saved passions clears them and the next three take their place, so
        // the editor's first tile then shows the first new one.
        for (int id : new int[]{R.id.btnPassionBeach, R.id.btnPassionArt, R.id.btnPassionMusic,
                R.id.btnPassionMountains, R.id.btnPassionParks, R.id.btnPassionCinema})
            ((EasyPassionButton) passions.findViewById(id)).btnPassion.performClick();
        passions.findViewById(R.id.btnDone).performClick();
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertTrue(Social.shows(edit.findViewById(R.id.btnPassion1), "Mountains"));
    }

    /** The location step asks at once; a denial keeps the screen, a grant (GPS on) moves on. */
    @Test
    public void locationStepLeavesOnlyOnceGranted() throws Exception {
        Host.signedIn(1, "0;5;6", 3);
        // Resets the static flag so the location step appears again.
        ProtectedActivity.locationAsked = false;
        Application app = RuntimeEnvironment.getApplication();
        // GPS is on, so a grant alone is enough to move on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity screen = Host.next(Host.create(MainActivity.class, null));
        assertTrue(screen instanceof ProfilePermissionLocationActivity);
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        // The screen asks as soon as it is created, with request code 9101.
        assertEquals(9101, ask.requestCode);

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        screen.onRequestPermissionsResult(9101, ask.requestedPermissions, new int[]{denied, denied});
        assertFalse(screen.isFinishing());
        // Permissions are granted on the application before the granted result is delivered, so
        // any check of the current permission state agrees with that result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(9101, ask.requestedPermissions, new int[]{granted, granted});
        assertTrue(ProtectedActivity.locationAsked);
        assertEquals(MainActivity.class.getName(), startedClass(screen));
    }

    /** Settings -> Account: a cancelled delete does nothing; a confirmed one removes and signs out. */
    @Test
    public void accountDeletesTheProfileOnlyAfterConfirming() throws Exception {
        UserProfile user = Host.signedIn(1, "0;5;6", 3);
        Host.post("insertUpdateUser.php", "{\"id\":\"" + user.id + "\",\"status\":1}");
        MainActivity main = Host.create(MainActivity.class, null);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.layout_navigationdrawer);
        // Settings is opened through the drawer's item handler directly, and the looper is drained
        // so the settings views exist before their buttons are looked up.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_nav_settings));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnAccount).performClick();
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.btnDeleteProfile).performClick();
        confirm(false);
        assertNotNull(ProtectedActivity.user);
        main.findViewById(R.id.btnDeleteProfile).performClick();
        confirm(true);
        // A confirmed delete stores status 2, clears the shared user, signs out and restarts
        // MainActivity.
        assertTrue(Host.stored(user.id, "status", "2"));
        assertEquals(MainActivity.class.getName(), startedClass(main));
        assertNull(ProtectedActivity.user);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void logOutSignsOutAndRestartsMain() throws Exception {
        Host.signedIn(1, "0;5;6", 3);
        MainActivity main = Host.create(MainActivity.class, null);
        // showAccount opens the account view directly instead of going through the drawer.
        main.showAccount();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnSignOut).performClick();
        confirm(true);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(ProtectedActivity.user);
        assertEquals(MainActivity.class.getName(), startedClass(main));
    }

    /** Unpaid (the stand-in's default) the ad-free offer stays locked; owned, it shows as done. */
    @Test
    public void adFreeStaysLockedUnlessTheStoreHoldsThePurchase() throws Exception {
        Host.signedIn(1, "0;5;6", 3);
        MainActivity main = Host.create(MainActivity.class, null);
        main.findViewById(R.id.btnRewards).performClick();
        ShadowLooper.idleMainLooper();
        // Before any purchase the vgAdFree section is hidden, and a purchase attempt leaves
        // notificationsPending false.
        assertEquals(View.GONE, main.findViewById(R.id.vgAdFree).getVisibility());
        main.purchaseProduct("adfree");
        ShadowLooper.idleMainLooper();
        assertFalse(ProtectedActivity.notificationsPending);

        // The store gets a price for adfree and lists it as owned, and a new MainActivity then
        // picks up the ownership.
        BillingClient.setStore(Collections.singletonMap("adfree", "US$ 1.99"), Collections.singletonList("adfree"));
        main = Host.create(MainActivity.class, null);
        assertTrue(ProtectedActivity.notificationsPending);
        main.findViewById(R.id.btnRewards).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivAdFreeDone).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnAdFreePurchase).getVisibility());
    }

    /**
     * Leaving a profile shows an interstitial; once billing_adfree_count of them have shown, the
     * next resume of home offers ad-free at the store's price.
     */
    @Test
    public void leavingProfilesShowsInterstitialsThenHomeOffersAdFree() throws Exception {
        MainActivity main = Social.signIn("me", "ana");
        BillingClient.setStore(Collections.singletonMap("adfree", "US$ 1.99"), Collections.<String>emptyList());
        // Remote config sets billing_adfree_count to 2, matching the two profile visits below.
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("billing_adfree_count", "2"));
        Bundle extras = new Bundle();
        extras.putString("userId", "ana");
        for (int i = 0; i < 2; i++) {
            Activity profile = Social.drive(main.createIntent(ProfileActivity.class, extras));
            assertTrue(Social.shows(profile.getWindow().getDecorView(), "ana"));
            profile.onBackPressed();
            assertTrue(profile.isFinishing());
        }
        // Each profile that is left adds one to productidAdfreeQtde.
        assertEquals(2, Prefs.getInt(main, "productidAdfreeQtde", 0));

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming home lets its resume check see the count: the snackbar shows the
        // offer at the store's price, and the count goes back to 0.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        assertTrue(Social.shows(main.getWindow().getDecorView(), String.format(main.getString(R.string.snackbar_adfree_billing), "US$ 1.99")));
        assertEquals(0, Prefs.getInt(main, "productidAdfreeQtde", -1));
    }
}
