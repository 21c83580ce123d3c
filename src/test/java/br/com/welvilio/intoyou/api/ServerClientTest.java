/*
 * Runs the app's own network requests and background service against a local TLS backend, in
 * Robolectric, and checks what ends up in the static caches of ProtectedActivity and
 * FirebaseService or stored on the backend. Each test starts a fresh backend and a fresh signed-in
 * account. It then seeds users or content through the app's ServerClient and drives a request or
 * service until it settles. The helpers at the end make the asynchronous parts synchronous: run
 * waits for an ApiTask to finish, result captures a callback value, sync drains the serial
 * AsyncTask queue, and waitFor pumps the main looper between polls. Static state is reset in
 * setUp, tearDown or inside the tests, because it outlives each test.
 */
package br.com.welvilio.intoyou.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;

import backend.BackendServer;
import br.com.welvilio.intoyou.AppUpdateActivity;
import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.LocationBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.service.FirebaseService;
import br.com.welvilio.intoyou.model.LocationPoint;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Comment;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.ApiTask;
import br.com.welvilio.intoyou.network.task.ContextKeyRequest;
import br.com.welvilio.intoyou.network.task.DistanceRequest;
import br.com.welvilio.intoyou.network.task.IdListRequest;
import br.com.welvilio.intoyou.network.task.ItemRequest;
import br.com.welvilio.intoyou.network.task.KeyRequest;
import br.com.welvilio.intoyou.network.task.LoadDetailsRequest;
import br.com.welvilio.intoyou.network.task.LocationRequest2;
import br.com.welvilio.intoyou.network.task.ProfileIdRequest;
import br.com.welvilio.intoyou.network.task.ProfileRequest;
import br.com.welvilio.intoyou.network.task.ReloadRequest;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.network.task.SettingsRequest;
import br.com.welvilio.intoyou.network.task.SimpleRequest;
import br.com.welvilio.intoyou.network.task.TimedRequest;
import br.com.welvilio.intoyou.network.task.TimestampRequest;
import br.com.welvilio.intoyou.network.task.TokenRequest;
import br.com.welvilio.intoyou.network.task.UserIdRequest;
import br.com.welvilio.intoyou.network.task.UserRequest;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.Prefs;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static br.com.welvilio.intoyou.base.ProtectedActivity.chatCache;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server-side jobs through the app's own requests, reaching the backend replacement over TLS.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    /**
     * Started in setUp and stopped in tearDown; tests that stop it themselves must start it again
     * before returning.
     */
    private BackendServer backend;
    /**
     * The AppUpdateActivity opened in setUp, used as the context for every request and as the
     * source of the signed-in Firebase user.
     */
    private FirebaseBaseActivity app;

    @Before
    public void setUp() throws Exception {
        // Every test runs against a new backend, so no seeded user, post or report carries over
        // between tests.
        backend = BackendServer.start(BackendServer.DEFAULT_PORT);
        LocationBaseActivity.ipLocated = true; // the IP lookup has its own test
        ProtectedActivity.user = null;
        // The nanoTime suffix gives each run a new address, so each test gets its own uid; the
        // account is created before the activity opens, and the tests read it back through
        // app.firebaseUser.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana" + System.nanoTime() + "@mail.br", "secret");
        app = open(AppUpdateActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        backend.stop();
        FirebaseAuth.getInstance().signOut();
        // ProtectedActivity.user is static, so it is cleared here as well as in setUp, so the next
        // test starts without a profile.
        ProtectedActivity.user = null;
    }

    @Test
    public void profileIsCreatedSavedAndLoadedBackComplete() {
        // The test only passes if the profile ProfileRequest creates carries the Firebase uid and
        // status 0.
        run(new ProfileRequest(app)); // an unknown id answers empty: the app makes the profile
        UserProfile created = ProtectedActivity.user;
        assertEquals(app.firebaseUser.getUid(), created.id);
        assertEquals(0, created.status);
        created.passions = "2,7";
        created.age = 31;
        created.lat = -23.5;
        // The save's result is not awaited; the reload's own wait covers it.
        new SaveProfileRequest(app).run(null);
        // Clearing the static user makes the second ProfileRequest build a new object from the
        // server's answer, which assertNotSame then checks.
        ProtectedActivity.user = null;
        run(new ProfileRequest(app));
        UserProfile loaded = ProtectedActivity.user;
        assertNotSame(created, loaded);
        assertEquals(created.username, loaded.username);
        assertEquals("2,7", loaded.passions);
        assertEquals(31, loaded.age);
        assertEquals(-23.5, loaded.lat, 0);
    }

    @Test
    public void nearbyUsersComeByDistanceFilteredAndPaged() {
        // The 31 matching users sit 0.01 to 0.31 degrees south of -23.5 at the same longitude, so
        // near1 is the closest and near31 the farthest.
        for (int i = 1; i <= 31; i++)
            seed("near" + i, 1, 25, -23.5 - i * 0.01, 0);
        // The only thing that keeps man out is gender 2, and older is kept out only by its age of
        // 50; both sit at my latitude.
        seed("man", 2, 25, -23.5, 0);
        seed("older", 1, 50, -23.5, 0);
        UserProfile me = me();
        me.genderHerHim = 1;
        me.ageRangeMaxHerHim = 30;
        // Resetting the saved distance to 0 makes the first request start from the closest user.
        DistanceRequest.saveLastDistance(app, 0);
        // nearbyCache is static, so it is emptied so the page size can be counted.
        ProtectedActivity.nearbyCache.clear();
        run(new DistanceRequest(app));
        Set<String> page = ids(ProtectedActivity.nearbyCache);
        assertEquals(30, page.size());
        assertFalse(page.contains("near31") || page.contains("man") || page.contains("older"));
        run(new DistanceRequest(app)); // the next page starts beyond the farthest one shown
        // The cache grows from 30 to 31, so the second request appends near31 and does not replace
        // the first page.
        assertEquals(31, ids(ProtectedActivity.nearbyCache).size());
        assertTrue(ids(ProtectedActivity.nearbyCache).contains("near31"));
    }

    @Test
    public void usersAroundTheWorldAreFilteredAndPagedByLastUpdate() {
        seed("w1", 1, 25, 40, 1000);
        // w2 has the newer lastUpdate (2000) and w1 the older one (1000).
        seed("w2", 1, 25, -10, 2000);
        seed("wMan", 2, 25, 0, 3000);
        me().genderHerHim = 1;
        // Zero makes the first request start at the beginning.
        TimedRequest.lastTime = 0;
        run(new TimedRequest(app));
        Set<String> shown = ids(ProtectedActivity.recentUserCache);
        assertTrue(shown.contains("w1") && shown.contains("w2"));
        assertFalse(shown.contains("wMan"));
        // After the page, lastTime is the oldest lastUpdate shown: 1000 from w1, not 2000 from w2.
        assertEquals(1000, TimedRequest.lastTime);
    }

    @Test
    public void mapShowsTheUsersAroundThePoint() {
        // inside is 0.1 degrees of latitude from the point and outside is 1.5 degrees away, with
        // the same longitude as the point.
        seed("inside", 1, 25, -23.6, 0);
        seed("outside", 1, 25, -25.0, 0);
        LocationPoint point = new LocationPoint(new LatLng(-23.5, -46.6));
        run(new LocationRequest2(app, -23.5, -46.6, point));
        assertTrue(ids(ProtectedActivity.mapUserCache).contains("inside"));
        assertFalse(ids(ProtectedActivity.mapUserCache).contains("outside"));
        // The request also writes the count of users found onto the point it was given.
        assertEquals(1, point.userCount);
    }

    @Test
    public void likesMakeFavouritesAndAdmirersAndCanBeUndone() {
        UserProfile me = me();
        seed("fav", 1, 25, 0, 0);
        seed("admirer", 2, 30, 0, 0);
        // me likes fav, and the like kept here is used again below to undo it.
        Like favourite = new Like("like1", 1, me.id, "fav");
        new UserRequest(app, favourite).run(null);
        // The reverse direction: admirer likes me, which must show up as a crush rather than a
        // favourite.
        new UserRequest(app, new Like("like2", 0, "admirer", me.id)).run(null);
        run(new ProfileIdRequest(app));
        assertTrue(ids(ProtectedActivity.favoriteCache).contains("fav"));
        run(new LoadDetailsRequest(app));
        assertEquals(Set.of("admirer"), ids(ProtectedActivity.crushCache));
        // UserIdRequest with the same like removes it on the server.
        new UserIdRequest(app, favourite).run(null);
        // Without clearing, the stale fav entry would still be in the static cache and the check
        // below would fail whatever the server returned.
        ProtectedActivity.favoriteCache.clear();
        run(new ProfileIdRequest(app));
        assertFalse(ids(ProtectedActivity.favoriteCache).contains("fav"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postWithPictureIsListedShownCommentedAndDeleted() throws Exception {
        UserProfile me = me();
        app.serverClient.submitUserProfile(app, me); // a listed author, so the feed shows the post
        PostEditActivity edit = open(PostEditActivity.class, new Intent().putExtra("userId", me.id));
        pickPicture(edit);
        ((EditText) edit.findViewById(R.id.etDescription)).setText("Praia");
        edit.findViewById(R.id.btnDone).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Photo photo = me.listPictures.get(0);
        // The picture is fetched back from the URL the upload returned, so the check covers what
        // the backend stored.
        byte[] picture = new URL(photo.url).openStream().readAllBytes();
        assertEquals((byte) 0xD8, picture[1]); // the uploaded JPEG
        ProtectedActivity.user = null;
        run(new ProfileRequest(app)); // the profile loads complete, with its post's picture
        assertEquals(photo.url, ProtectedActivity.user.listPictures.get(0).url);
        // Resetting lastTime makes the feed request start at the newest posts.
        TimestampRequest.lastTime = 0;
        run(new TimestampRequest(app));
        Post listed = ListFinder.findPostById(ProtectedActivity.postCache, photo.id);
        assertEquals(photo.url, listed.pictureUrl);
        assertEquals("Praia", listed.desc);

        Comment comment = new Comment(photo.id, me.id, "Linda!");
        new SimpleRequest(app, comment).run(null);
        // loadPost reports through a callback, so result waits until it has been called and
        // returns the Post.
        Post shown = (Post) result(cb -> app.serverClient.loadPost(app, photo.id, cb));
        assertEquals("Linda!", shown.listComments.get(0).text);
        // TokenRequest with the comment's id deletes that comment.
        new TokenRequest(app, comment.id).run(null);
        shown = (Post) result(cb -> app.serverClient.loadPost(app, photo.id, cb));
        assertTrue(shown.listComments.isEmpty());

        // ContextKeyRequest with the post's id deletes the post.
        run(new ContextKeyRequest(app, photo.id));
        // The cache and the feed start are reset so the post's absence comes from a fresh listing,
        // not from leftover entries.
        ProtectedActivity.postCache.clear();
        TimestampRequest.lastTime = 0;
        run(new TimestampRequest(app));
        assertNull(ListFinder.findPostById(ProtectedActivity.postCache, photo.id));
    }

    @Test
    public void recentActivityIsUpsertedAndLoadedWithItsAgent() {
        UserProfile me = me();
        seed("visitor", 2, 30, 0, 0);
        Activity2 visit = new Activity2("act1", me.id, me.id, "visitor", Activity2.TYPE_PROFILE_CHECK);
        // Sending the same activity id twice, the second time marked read, must update the one
        // stored record and not add a second.
        new SettingsRequest(app, visit).run(null);
        visit.read = true;
        new SettingsRequest(app, visit).run(null);
        run(new ReloadRequest(app));
        List<Activity2> mine = ProtectedActivity.recentActivityCache.stream()
                .filter(a -> a.userId.equals(me.id)).collect(Collectors.toList());
        assertEquals(1, mine.size());
        assertTrue(mine.get(0).read);
        // Loading recent activity also loads the visitor's profile into chatCache.
        assertTrue(ids(chatCache).contains("visitor"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void abuseReportAndFeedbackAreStored() throws Exception {
        AbuseReport report = new AbuseReport("bad", "post9", 1);
        report.agentId = me().id;
        report.reason = 3;
        // ItemRequest is an ApiTask, so run can wait for it.
        run(new ItemRequest(app, report));
        // submitFeedback gives nothing to wait on, so sync waits for the app's queued AsyncTasks
        // before the backend's fields are read.
        new ServerClient().submitFeedback(app, "Bom app");
        sync();
        // The backend has no endpoint to read these back, so stored reads its private fields by
        // reflection.
        JsonObject abuse = ((List<JsonObject>) stored("abuses")).get(0);
        assertEquals("bad", abuse.get("abuseId").getAsString());
        assertEquals(3, abuse.get("reason").getAsInt());
        assertEquals(List.of("Bom app"), stored("feedback"));
    }

    @Test
    public void batchLoadsCommentUsersAndDropsMessagesOfRemovedUsers() {
        UserProfile me = me();
        app.serverClient.submitUserProfile(app, me);
        seed("b1", 1, 25, 0, 0);
        seed("b2", 2, 25, 0, 0);
        // nobody was never seeded, so the batch load has to cope with an id that has no profile.
        run(new IdListRequest(app, List.of("b1", "b2", "nobody")));
        assertTrue(ids(chatCache).containsAll(List.of("b1", "b2")));

        run(new KeyRequest(app, "b2")); // b2 removes the account
        // Both messages go under my id in the new-messages tree, one per sender.
        app.getNewMessagesRef().child(me.id).child("b1").push().setValue(new Message("b1", me.id, "Oi"));
        app.getNewMessagesRef().child(me.id).child("b2").push().setValue(new Message("b2", me.id, "Olá"));
        // The service's static state is cleared so this create loads the profile and messages
        // again instead of reusing an earlier run.
        FirebaseService.profile = null;
        FirebaseService.currentUser = null;
        FirebaseService.newMessages.clear();
        ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
        // Only b1's message is left, because b2's account was removed before the service ran.
        waitFor(() -> FirebaseService.newMessages.size() == 1);
        assertEquals("b1", FirebaseService.newMessages.get(0).senderId);
        service.destroy();
    }

    @Test
    public void serviceDropsTheNewMessagesReadSinceItsLastRun() {
        UserProfile me = me();
        app.serverClient.submitUserProfile(app, me);
        FirebaseService.profile = null;
        FirebaseService.currentUser = null;
        // This message has no match in the database, so it stands for one read since the last run
        // and the service must empty the list.
        FirebaseService.newMessages.add(new Message("b1", me.id, "Oi")); // read since the last run
        ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
        waitFor(() -> FirebaseService.newMessages.isEmpty());
        service.destroy();
    }

    @Test
    public void serviceGoesIdleWhenItsServerCallsFail() throws Exception {
        UserProfile me = me();
        FirebaseService.currentUser = null;
        TimeZone zone = TimeZone.getDefault();
        // The recent activity is asked for within the active hours (11:00 to 20:59): here it is 15:00
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is (51 - hour) % 24 - 12 hours, which moves the local time to 15:00: at 10
        // UTC it is +5, giving 15; at 20 UTC it is -5, giving 15; at 3 UTC it is -12, giving 15 of
        // the day before.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (51 - hour) % 24 - 12)));
        // With the backend down, every server call the service makes fails.
        backend.stop();
        try {
            // With no cached profile, the service's profile load is the call that fails; with a
            // cached profile it goes on to the activity load, which fails instead.
            for (UserProfile cached : new UserProfile[]{null, me}) { // the profile load fails, then the activity load
                FirebaseService.profile = cached;
                ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
                // The service is idle once it is initialized and every pending request is counted
                // as completed, failures included.
                waitFor(() -> FirebaseService.initialized && FirebaseService.completedRequests == FirebaseService.pendingRequests);
                service.destroy();
            }
            // Two calls were made over the two runs, one failed call per run.
            assertEquals(2, FirebaseService.pendingRequests);
        } finally {
            TimeZone.setDefault(zone);
            // The backend is started again so tearDown, and the tests after this one, find it
            // running.
            backend = BackendServer.start(BackendServer.DEFAULT_PORT);
        }
    }

    @Test
    public void serviceLoadsTheProfileOfTheAccountNowSignedIn() {
        // The service looks as if it last ran for the account that was signed in before.
        FirebaseService.currentUser = app.firebaseUser; // the service ran for the account signed out since
        FirebaseService.profile = me();
        // Creating the new account makes it the current Firebase user, which is what the service
        // compares against.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bia" + System.nanoTime() + "@mail.br", "secret");
        UserProfile bia = new UserProfile(app, FirebaseAuth.getInstance().getCurrentUser().getUid(), "Bia");
        app.serverClient.submitUserProfile(app, bia);
        ProtectedActivity.user = bia;
        ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
        // The service must notice the account change and replace the cached profile with the new
        // account's.
        waitFor(() -> FirebaseService.profile.id.equals(bia.id));
        service.destroy();
    }

    @Test
    public void ipLookupLocatesTheSignedInUserAndSavesTheProfile() {
        UserProfile me = me();
        // setUp set this flag to skip the lookup, so it is cleared here to let the new activity
        // run it.
        LocationBaseActivity.ipLocated = false;
        open(AppUpdateActivity.class, new Intent()); // connected without location permission
        waitFor(() -> LocationBaseActivity.ipLocated);
        assertEquals(-23.5475, Prefs.getDouble(app, "prefLocationLat", 0), 1e-9);
        assertEquals("br", me.countryCode);
        ProtectedActivity.user = null;
        // Reloading the profile from the server shows the located place was saved there, not only
        // in memory.
        run(new ProfileRequest(app));
        assertEquals("Sao Paulo", ProtectedActivity.user.locality);
        assertEquals(-46.6361, ProtectedActivity.user.lng, 1e-9);
    }

    @Test
    public void serverWithAnotherCertificateIsRefused() throws Exception {
        backend.stop();
        // The answer is a valid profile response for this user, so the TLS handshake is the only
        // thing that can make the request fail.
        HttpsServer other = otherServer("{\"sucesso\":true,\"id\":\"" + app.firebaseUser.getUid() + "\"}");
        try {
            new ProfileRequest(app).run(null);
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            other.stop(0);
            backend = BackendServer.start(BackendServer.DEFAULT_PORT);
        }
        assertEquals(app.getString(R.string.err_msg_connectserver), ShadowToast.getTextOfLatestToast());
        // The app reacts to the connection error by showing a toast, starting MainActivity and
        // leaving the user unset.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(ProtectedActivity.user);
    }

    @Test
    public void failedUploadReachesTheErrorBranch() throws Exception {
        UserProfile me = me();
        PostEditActivity edit = open(PostEditActivity.class, new Intent().putExtra("userId", me.id));
        pickPicture(edit);
        // Stopped after the picture is picked, so only the upload meets the dead server.
        backend.stop();
        try {
            edit.findViewById(R.id.btnDone).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            backend = BackendServer.start(BackendServer.DEFAULT_PORT);
        }
        assertEquals(app.getString(R.string.err_msg_connectserver), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // A failed upload must leave the screen open and add no picture to the profile.
        assertTrue(me.listPictures.isEmpty());
        edit.findViewById(R.id.btnDone).performClick(); // the user can send again
        waitFor(edit::isFinishing);
        assertEquals(1, me.listPictures.size());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // skipSearches is added to every intent; setup drives the activity through its whole
        // start-up before returning it.
        return Robolectric.buildActivity(type, intent.putExtra("skipSearches", true)).setup().get();
    }

    /**
     * Builds a profile for the signed-in uid at -23.5, -46.6 and makes it the static current user,
     * so requests act as this user.
     */
    private UserProfile me() {
        UserProfile me = new UserProfile(app, app.firebaseUser.getUid(), "Ana");
        me.lat = -23.5;
        me.lng = -46.6;
        return ProtectedActivity.user = me;
    }

    /**
     * Stores a user only on the backend; its longitude equals me's, so distances from me depend on
     * latitude alone.
     */
    private void seed(String id, int gender, int age, double lat, long lastUpdate) {
        UserProfile user = new UserProfile();
        user.id = id;
        user.gender = gender;
        user.age = age;
        user.lat = lat;
        user.lng = -46.6;
        user.lastUpdate = lastUpdate;
        app.serverClient.submitUserProfile(app, user);
    }

    /** Picks a JPEG from the gallery, as the picker hands it back. */
    private static void pickPicture(PostEditActivity edit) throws Exception {
        File jpeg = new File(edit.getFilesDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A 40 by 30 bitmap compressed at quality 90 gives a small real JPEG file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file is handed to the activity as a picker result, as a file URI in the intent's
        // data.
        edit.onActivityResult(3022, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
    }

    /** What the backend replacement keeps of a job that has no read-back endpoint. */
    private Object stored(String field) throws Exception {
        // The field name must match the backend class exactly, or getDeclaredField throws and the
        // test fails.
        java.lang.reflect.Field f = BackendServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(backend);
    }

    /** A TLS server on the backend's port with a certificate of its own, answering every call. */
    private static HttpsServer otherServer(String answer) throws Exception {
        // The key pair is generated fresh for each call with keytool from the running JDK, so its
        // certificate is not the one the backend serves.
        File p12 = new File(Files.createTempDirectory("other").toFile(), "other.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", p12.getPath(),
                "-storepass", "another").inheritIO().start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12)) {
            keyStore.load(in, "another".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "another".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, since the server just presents its certificate and checks
        // no client.
        tls.init(kmf.getKeyManagers(), null, null);
        // It binds the backend's port on loopback, so the backend must be stopped before this is
        // called.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BackendServer.DEFAULT_PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every path gets the same 200 answer, whatever the request.
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static Set<String> ids(List<UserProfile> users) {
        // Collected into a set, so duplicate ids count once.
        return users.stream().map(u -> u.id).collect(Collectors.toSet());
    }

    private static void run(ApiTask task) {
        // run(null) starts the task; waiting on isFinished keeps the test from reading caches
        // before the answer is applied.
        task.run(null);
        waitFor(task::isFinished);
    }

    /** What the request hands its callback. */
    private static Object result(Consumer<ResultCallback> request) {
        // The class object is a marker that no callback can pass, so a callback that delivers null
        // still ends the wait.
        Object[] out = {ServerClientTest.class};
        request.accept(result -> out[0] = result);
        waitFor(() -> out[0] != ServerClientTest.class);
        return out[0];
    }

    /** Waits for the requests sent so far: the app's AsyncTasks run one after another. */
    private static void sync() {
        boolean[] done = {false};
        // The marker task is queued behind the requests already on the serial executor, so it runs
        // only after they do.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Runs posted work until the condition holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Posted main-thread work, such as callbacks and UI updates, only runs when the looper
            // is idled, so this happens on every poll.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition still false after the last poll fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
