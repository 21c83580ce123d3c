/*
 * Sets the app's process-wide state to known points for the Robolectric tests and walks through
 * the screens the app starts. coldStart clears the static state, settled calls coldStart and
 * signedIn calls settled, so a test picks the furthest point it needs and gets every earlier step
 * too. backend starts a server on BackendServer.DEFAULT_PORT around each test, and post and stored
 * reach it over HTTPS at the app's server_base_url. started, create and next run the main looper
 * so the app's posted work happens, and they follow the activity intents the app records as the OS
 * would.
 */
package br.com.welvilio.intoyou;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.Prefs;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests: a fresh process state, and creating the activity the app starts. */
class Host {

    /** Runs the backend replacement, on the port the app's settings name, around each test. */
    static TestRule backend() {
        // ExternalResource runs before ahead of each test and after once it ends, even when the
        // test fails, so every test gets a server of its own.
        return new ExternalResource() {
            private BackendServer server;

            @Override
            protected void before() throws Exception {
                // If start throws, the test fails at once and after is not run, so server is null
                // only in that case.
                server = BackendServer.start(BackendServer.DEFAULT_PORT);
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** The app's process-wide state as at a cold start with no one signed in. */
    static void coldStart() {
        // Signing out first means every later step, anonymous or Google, starts with no current
        // Firebase user.
        FirebaseAuth.getInstance().signOut();
        ProtectedActivity.user = null;
        ProtectedActivity.loggedIn = false;
        ProtectedActivity.syncRunning = false;
        // -1 sits below the positive values StartupTest expects once the startup has read the
        // server time.
        ProtectedActivity.lastCheckTime = -1;
        ProtectedActivity.lastAlertTime = -1;
        ProtectedActivity.homeListsQueued = false;
        ProtectedActivity.startupStage = 0;
        ProtectedActivity.locationAsked = false;
        ProtectedActivity.notificationsPending = false;
        // Empty maps leave no store entries and no server config from an earlier test; tests that
        // need config values set them after this call.
        BillingClient.setStore(Collections.<String, String>emptyMap(), Collections.<String>emptyList());
        FirebaseRemoteConfig.setServerValues(Collections.<String, String>emptyMap());
    }

    /** As the startup leaves an anonymous user: server time read, filter set, lists loaded, intro seen. */
    static Application settled() {
        coldStart();
        Application app = RuntimeEnvironment.getApplication();
        // The anonymous sign-in matches what the full startup leaves, which StartupTest checks
        // with isAnonymous.
        FirebaseAuth.getInstance().signInAnonymously();
        ProtectedActivity.syncRunning = true;
        // Both times are set to now, so they pass the StartupTest check that they are above zero.
        ProtectedActivity.lastCheckTime = ProtectedActivity.lastAlertTime = System.currentTimeMillis();
        ProtectedActivity.homeListsQueued = true;
        // These are the same four prefs Social.signIn writes. A prefGenderInterested of -1 makes
        // home start the filter, as StartupTest shows, so 0 keeps the start past that screen. An
        // alertIntroAppShowed of 0 is the value the intro leaves.
        Prefs.putInt(app, "prefGenderInterested", 0);
        Prefs.putInt(app, "preAgeMinInterested", 18);
        Prefs.putInt(app, "preAgeMaxInterested", 60);
        Prefs.putInt(app, "alertIntroAppShowed", 0);
        return app;
    }

    /**
     * A settled user signed in with a new Google account whose profile (status, passions) the app
     * holds; stage is the startup's profile stage reached (startupStage) and location was asked.
     */
    static UserProfile signedIn(int status, String passions, int stage) {
        Application app = settled();
        // A random sub makes every call a new Google account, so no backend row left by another
        // test can match it.
        String sub = UUID.randomUUID().toString();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(googleToken(sub, "Ana"), null));
        ProtectedActivity.locationAsked = true;
        ProtectedActivity.startupStage = stage;
        // The profile takes the Firebase uid read after the sign-in, not sub, so backend lookups
        // must use user.id.
        ProtectedActivity.user = new UserProfile(app, FirebaseAuth.getInstance().getCurrentUser().getUid(), "Ana");
        ProtectedActivity.user.status = status;
        ProtectedActivity.user.passions = passions;
        return ProtectedActivity.user;
    }

    /** A Google ID token (JWT) for the account sub, with its e-mail and name. */
    static String googleToken(String sub, String name) {
        // The claims are built by concatenation with no escaping, so sub and name must not contain
        // quotes or backslashes.
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + sub + "@example.com\",\"name\":\"" + name + "\"}";
        // The token has three dot-separated parts: a fixed header, the claims in URL-safe base64
        // with no padding or line breaks as JWT segments use, and a fixed signature. Only the
        // claims vary.
        return "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    /** Posts a body to a backend endpoint and returns the JSON answer. */
    static JsonObject post(String endpoint, String body) throws Exception {
        // The URL is server_base_url followed by "truelove78/database/" and the endpoint. The cast
        // means the base URL must use https.
        HttpsURLConnection c = (HttpsURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_base_url) + "truelove78/database/" + endpoint).openConnection();
        // setDoOutput makes the connection send a POST. The body must be written before the answer
        // is read.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The whole answer is read and parsed. getAsJsonObject throws if the answer is not a JSON
        // object, for example an array or an error page.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Waits (up to 10 s, running posted work) until the backend holds field = value for the user. */
    static boolean stored(String userId, String field, String value) throws Exception {
        // 100 tries with a 100 ms sleep give about 10 s, plus the time each request takes.
        for (int i = 0; i < 100; i++) {
            // The app's upload may still be queued on the main thread, so posted work runs before
            // each read.
            ShadowLooper.idleMainLooper();
            JsonObject user = post("selectUserComplete.php", "id=" + userId);
            // The comparison uses the string form, so a numeric 2 from the backend matches "2".
            if (user.has(field) && user.get(field).getAsString().equals(value))
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Runs posted and background work (up to 10 s) until the app starts one of its activities (a
     * system screen such as the permission request is passed over); null if none.
     */
    static Intent started(Activity activity) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent it returns, so each call sees the next
            // recorded start.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as the permission request, is dropped. The loop
            // goes on without sleeping, so queued intents drain first.
            if (next != null && next.getComponent() != null)
                return next;
            // The sleep happens only when nothing was queued, so it gives background threads time
            // to post their work.
            if (next == null)
                Thread.sleep(50);
        }
        return null;
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The idle afterwards
     * runs what those steps posted. The intent may be null, as StartupTest passes.
     */
    static <T extends Activity> T create(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Creates the activity the given one starts next, as the OS would. */
    static Activity next(Activity activity) throws Exception {
        Intent next = started(activity);
        // The class is loaded by the name in the intent's component; asSubclass throws if that
        // class is not an Activity.
        return next == null ? null : create(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }
}
