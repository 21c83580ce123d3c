package br.com.welvilio.intoyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import br.com.welvilio.intoyou.util.Prefs;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app for the social tests as a user would: signs in with Google on SignInActivity and
 * follows the screens the app starts, as the OS would, until one settles.
 */
final class Social {

    /** Posts a JSON body to one of the backend replacement's endpoints and returns its answer. */
    static String post(String endpoint, String json) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_base_url) + "truelove78/database/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Stores a listed profile (status 1) near Sao Paulo; extra holds more JSON fields. */
    static void seedUser(String id, String name, String extra) throws Exception {
        post("insertUpdateUser.php", "{\"id\":\"" + id + "\",\"username\":\"" + name + "\",\"status\":1,\"age\":30,"
                + "\"gender\":2,\"lat\":-23.55,\"lng\":-46.63,\"passions\":\"1,2,3\"" + extra + "}");
    }

    /**
     * Signs in with the Google account sub, whose profile the backend then holds, past the filter
     * and intro screens and with location granted, and returns the MainActivity the startup ends on.
     */
    static MainActivity signIn(String sub, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Prefs.putInt(app, "prefGenderInterested", 0);
        Prefs.putInt(app, "preAgeMinInterested", 18);
        Prefs.putInt(app, "preAgeMaxInterested", 60);
        Prefs.putInt(app, "alertIntroAppShowed", 0);
        FirebaseAuth.getInstance().signOut();

        Activity signIn = drive(new Intent(app, SignInActivity.class));
        signIn.findViewById(R.id.buttonSignInGoogle).performClick();
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + sub + "@example.com\",\"name\":\"" + name + "\"}";
        String token = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", sub).putExtra("idToken", token));
        ShadowLooper.idleMainLooper();
        seedUser(FirebaseAuth.getInstance().getCurrentUser().getUid(), name, "");
        return (MainActivity) drive(new Intent(app, MainActivity.class));
    }

    /** Creates the activity of the intent, then each one it starts in turn, and returns the last. */
    static Activity drive(Intent intent) throws Exception {
        while (true) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Only the loading screen works in the background before it moves on
            long wait = activity instanceof LoadingActivity ? 15000 : 300;
            Intent[] next = new Intent[1];
            await(wait, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
            if (next[0] == null)
                return activity;
            System.out.println("drive " + activity.getClass().getSimpleName() + " -> " + next[0] + " " + (next[0].getExtras() == null ? "" : next[0].getExtras().get("extraTasksList")));
            intent = next[0];
        }
    }

    /** Idles the main looper until the condition holds or the time is up. */
    static boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }
}
