/*
 * Drives the app through its real screens for the social tests. signIn grants location, writes the
 * filter prefs, resets state with Host.coldStart and answers the Google sign-in result with a
 * token from Host.googleToken. It then seeds the backend through post with the signed-in profile
 * and the other users before driving MainActivity's startup. drive, fragment, shows and read all
 * rest on await, which advances the main looper in 20 ms steps against wall-clock time, so both
 * background results and delayed posts get to run.
 */
package br.com.welvilio.intoyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.welvilio.intoyou.util.Prefs;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app for the social tests as a user would: signs in with Google on SignInActivity and
 * follows the screens the app starts, as the OS would, until one settles.
 */
final class Social {

    /** Posts a body (JSON or form) to one of the backend replacement's endpoints; returns its answer. */
    static String post(String endpoint, String body) {
        // This uses the same URL as Host.post but returns the raw text and wraps IOException as
        // unchecked. That lets it run inside await's BooleanSupplier lambdas, which cannot throw
        // checked exceptions.
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL(RuntimeEnvironment.getApplication()
                    .getString(R.string.server_base_url) + "truelove78/database/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value at a path of the Realtime Database stand-in, read once. */
    static DataSnapshot read(Query query) throws InterruptedException {
        // A one-element array lets the listener store the snapshot in a local that the lambda and
        // the inner class can capture.
        DataSnapshot[] value = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // If no value arrives within 1 s, read returns null.
        await(1000, () -> value[0] != null);
        return value[0];
    }

    /** Stores a listed profile (status 1), the nth nearest to Sao Paulo and nth latest seen. */
    static void seedUser(String id, int n) {
        // For n=1 the user sits at latitude -23.551 and was last seen one minute ago; for n=2 at
        // -23.552 and two minutes ago. A higher n is further from the signed-in user at -23.55 and
        // was seen earlier. Status 1 and age 30 keep the user inside the 18 to 60 filter. The JSON
        // is concatenated, so id must not contain quotes.
        post("insertUpdateUser.php", "{\"id\":\"" + id + "\",\"username\":\"" + id + "\",\"status\":1,\"age\":30,\"gender\":2,"
                + "\"lat\":" + (-23.55 - n / 1000.0) + ",\"lng\":-46.63,\"lastUpdate\":" + (System.currentTimeMillis() - n * 60000L)
                + ",\"passions\":\"1;2;3\"}");
    }

    /**
     * Signs in with the Google account sub, past the filter and intro screens and with location
     * granted; then the backend holds the profile of sub (named sub) and, each a step further
     * away, one of each of the others (their id as name). Returns the MainActivity the startup ends on.
     */
    static MainActivity signIn(String sub, String... others) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front, so the app finds them granted when it
        // asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The prefs are written before coldStart, which resets static fields and config but leaves
        // prefs alone.
        Prefs.putInt(app, "prefGenderInterested", 0);
        Prefs.putInt(app, "preAgeMinInterested", 18);
        Prefs.putInt(app, "preAgeMaxInterested", 60);
        Prefs.putInt(app, "alertIntroAppShowed", 0);
        Host.coldStart();

        Activity signIn = drive(new Intent(app, SignInActivity.class));
        signIn.findViewById(R.id.buttonSignInGoogle).performClick();
        // The button started the Google sign-in intent. Its result comes back as RESULT_OK with
        // the account id and a token whose sub and name are both sub.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", sub).putExtra("idToken", Host.googleToken(sub, sub)));
        ShadowLooper.idleMainLooper();
        // The profile is stored under the Firebase uid, not sub, with sub as its username. It sits
        // at latitude -23.55, so each seeded user is some thousandths of a degree away.
        post("insertUpdateUser.php", "{\"id\":\"" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "\",\"username\":\""
                + sub + "\",\"status\":1,\"age\":30,\"lat\":-23.55,\"lng\":-46.63,\"passions\":\"1;2;3\"}");
        // i + 1 starts the first other user one step away, never at the signed-in user's own spot.
        for (int i = 0; i < others.length; i++)
            seedUser(others[i], i + 1);
        // Home is driven only after the backend holds every profile, so its first lists include
        // them.
        return (MainActivity) drive(new Intent(app, MainActivity.class));
    }

    /** Creates the activity of the intent, then each one it starts in turn, and returns the last. */
    static Activity drive(Intent intent) throws Exception {
        // The loop ends only when an activity starts nothing within its wait, so drive never
        // returns null.
        while (true) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Only the loading screen works in the background before it moves on
            long wait = activity instanceof LoadingActivity ? 15000 : 300;
            Intent[] next = new Intent[1];
            // getNextStartedActivity removes what it returns, so the lambda keeps the intent in
            // next while it tests it.
            await(wait, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
            if (next[0] == null)
                return activity;
            // The next intent must name its class; an intent with no component is not skipped here
            // as it is in Host.started.
            intent = next[0];
        }
    }

    /** Picks an item of the drawer menu as a tap on it does. */
    static void pick(MainActivity main, int itemId) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.layout_navigationdrawer)).getMenu().performIdentifierAction(itemId, 0);
        // A false condition just gives the drawer's change 300 ms of looper time.
        await(300, () -> false);
    }

    /** The activity's fragment of class c, waiting up to 1 s for it. */
    static <T> T fragment(FragmentActivity activity, Class<T> c) throws InterruptedException {
        // This waits up to 1 s for the fragment; if it never appears, the result is null.
        await(1000, () -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(c::isInstance));
        return c.cast(activity.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).findFirst().orElse(null));
    }

    /** Whether a shown text view under root reads text within 10 s. */
    static boolean shows(View root, String text) throws InterruptedException {
        return await(10000, () -> find(root, text) != null);
    }

    /** The shown text view under root that reads text. */
    static TextView find(View root, String text) {
        // Only an exact match of the whole text counts, and only on a view that is shown, meaning
        // visible with all its ancestors.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text))
            return (TextView) root;
        // The search goes depth-first through children in order and returns the first match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Runs the main looper, its clock going on, until the condition holds or the time is up. */
    static boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper's clock by 20 ms,
        // running any delayed posts that fall due, then sleeps 10 ms for background threads. The
        // condition is checked only after an idle, so a millis of 0 returns false without
        // checking.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }
}
