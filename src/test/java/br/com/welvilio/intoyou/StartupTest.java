/*
 * Robolectric tests of the app's start. Each test begins from Host.coldStart under a fresh
 * backend, creates MainActivity with Host.create and follows the screens it starts with Host.next
 * or Host.started. They cover the order of screens for a new anonymous user, a loading batch with
 * nothing to run, the rate prompt counter, the interest filter writing to prefs, profile and
 * backend, the minimum-version gate from remote config, and the ad banner switch.
 */
package br.com.welvilio.intoyou;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.picker.NumberPicker;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Rule
    public final TestRule backend = Host.backend();

    @Before
    public void setUp() {
        // This clears the static state and server config left by the previous test before any
        // screen is created.
        Host.coldStart();
    }

    /** A new anonymous user: setup, server time, filter, lists, intro, then home. */
    @Test
    public void newAnonymousUserStartsThroughEachStepInOrder() throws Exception {
        List<String> screens = new ArrayList<>();
        Activity activity = Host.create(MainActivity.class, null);
        // The cap of 15 screens stops a screen loop from running forever; the expected run has 9.
        while (activity != null && screens.size() < 15) {
            screens.add(activity.getClass().getSimpleName());
            if (activity instanceof ProfileFilterActivity) {
                activity.findViewById(R.id.btnDone).performClick();
            } else if (activity instanceof RetentionIntroAppActivity) {
                // Two Next taps pass the intro pages and OK closes it.
                activity.findViewById(R.id.btnNext).performClick();
                activity.findViewById(R.id.btnNext).performClick();
                activity.findViewById(R.id.btnOK).performClick();
            }
            // A MainActivity that stays on, rather than finishing as it hands over to the next
            // step, is home.
            if (activity instanceof MainActivity && !activity.isFinishing())
                break;
            activity = Host.next(activity);
        }
        // MainActivity comes back between steps, and LoadingActivity runs twice: before the filter
        // and again before the intro.
        assertEquals(Arrays.asList("MainActivity", "LoadingActivity", "MainActivity", "ProfileFilterActivity",
                "MainActivity", "LoadingActivity", "MainActivity", "RetentionIntroAppActivity", "MainActivity"), screens);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertTrue(ProtectedActivity.lastCheckTime > 0 && ProtectedActivity.lastAlertTime > 0);
        // The -1 default tells a missing pref apart from the 0 the intro leaves.
        assertEquals(0, Prefs.getInt(activity, "alertIntroAppShowed", -1));
    }

    /** A loading batch whose only task name is rejected goes back to the screen that asked. */
    @Test
    public void loadingWithNoTaskToRunGoesBackAtOnce() throws Exception {
        // settled stands in for a finished startup, so only the loading screen's own handling is
        // checked.
        Host.settled();
        // The task list holds one name that names no class, and origIntentClass names the screen
        // to return to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("extraTasksList", new ArrayList<>(Collections.singletonList("no.such.Task")))
                .putExtra("origIntentClass", MainActivity.class.getName());
        Activity loading = Host.create(LoadingActivity.class, intent);
        // If nothing starts, Host.started returns null and getComponent fails the test.
        assertEquals(MainActivity.class.getName(), Host.started(loading).getComponent().getClassName());
    }

    /** Every fifth start asks for a rating, once: it counts as rated as soon as it shows. */
    @Test
    public void fifthStartAsksForARatingOnlyOnce() {
        Application app = Host.settled();
        // With a count of 4, this start raises it to 5 and the prompt shows. With 9 next time, the
        // start reaches 10, also a multiple of five, but the rated flag stops a second prompt. The
        // final 10 shows the count still rises.
        Prefs.putInt(app, "dialogRateAppQtde", 4);
        Host.create(MainActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The rated flag is set as soon as the dialog shows, before any answer.
        assertTrue(Prefs.getBoolean(app, "dialogRateAppRated", false));
        ShadowDialog.getLatestDialog().dismiss();
        Prefs.putInt(app, "dialogRateAppQtde", 9);
        Host.create(MainActivity.class, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, Prefs.getInt(app, "dialogRateAppQtde", 0));
    }

    /** A signed-in user without a filter: the filter goes to prefs and profile, then back. */
    @Test
    public void filterWritesTheInterestToPrefsAndProfileThenGoesBack() throws Exception {
        UserProfile user = Host.signedIn(1, "0;5;6", 3);
        // The -1 replaces settled's 0, marking no filter chosen, so home starts the filter.
        Prefs.putInt(RuntimeEnvironment.getApplication(), "prefGenderInterested", -1);
        Activity filter = Host.next(Host.create(MainActivity.class, null));
        ((CheckBox) filter.findViewById(R.id.chkHerHimFemale)).setChecked(true);
        ((NumberPicker) filter.findViewById(R.id.pickerAgeStart)).setValue(25);
        filter.findViewById(R.id.btnDone).performClick();
        // Checking the female box stores 2.
        assertEquals(2, Prefs.getInt(filter, "prefGenderInterested", -1));
        assertEquals(25, Prefs.getInt(filter, "preAgeMinInterested", -1));
        // The maximum stays at the 60 that settled wrote.
        assertEquals(60, Prefs.getInt(filter, "preAgeMaxInterested", -1));
        // The in-memory profile takes the new minimum too.
        assertEquals(25, user.ageRangeMinHerHim);
        // This waits up to 10 s for the backend's genderHerHim to read "2".
        assertTrue(Host.stored(user.id, "genderHerHim", "2"));
        assertEquals(MainActivity.class.getName(), Host.started(filter).getComponent().getClassName());
    }

    /** A server's config_app_minversion above versionCode (1) leads a cold start to the update screen. */
    @Test
    public void serverMinVersionAboveVersionCodeLeadsTheStartToTheUpdateScreen() throws Exception {
        // "2" is above the app's versionCode of 1.
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("config_app_minversion", "2"));
        Activity activity = Host.create(MainActivity.class, null);
        // The loop makes up to 5 hops and stops at the update screen or when nothing starts.
        for (int i = 0; i < 5 && activity != null && !(activity instanceof AppUpdateActivity); i++)
            activity = Host.next(activity);
        assertTrue(activity instanceof AppUpdateActivity);

        activity.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the same store link as the rate dialog.
        assertEquals(activity.getString(R.string.dialog_rateapp_link), store.getDataString());
    }

    /** The banner shows on home unless the config hides ads. */
    @Test
    public void homeShowsTheBannerUnlessTheConfigHidesAds() {
        Host.settled();
        // With the default config, the banner is shown.
        assertTrue(Host.create(MainActivity.class, null).findViewById(R.id.adView).isShown());
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("config_hide_ads", "true"));
        // One start runs under the new server values before the start that is checked.
        Host.create(MainActivity.class, null);
        assertFalse(Host.create(MainActivity.class, null).findViewById(R.id.adView).isShown());
    }
}
