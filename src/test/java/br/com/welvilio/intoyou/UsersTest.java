/*
 * Robolectric tests of the user lists and profile screens. Each test signs in through
 * Social.signIn over a fresh backend and checks a screen with Social's waits. They cover the
 * nearby and recent grids and their paging, the map's markers, one's own and others' profiles with
 * loves, favourites and pictures, reloading after a filter change, the crush and recent activity
 * lists, row rebinding, and FirebaseService's unread count feeding the drawer badge and a
 * notification. Several tests read the backend directly through Social.post to see what the app
 * sent.
 */
package br.com.welvilio.intoyou;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.UserListFragment;
import br.com.welvilio.intoyou.base.service.FirebaseService;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.view.adapter.RecentActivityAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby grid, the map, a profile and the favourite, crush and recent activity lists. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    @Rule
    public final TestRule backend = Host.backend();

    @Test
    public void nearbyGridShowsTheUsersAroundMeAndOpensTheirProfile() throws Exception {
        // Ana is there before I look around as a guest and then sign in
        Social.seedUser("ana", 1);
        // No other users are passed here, because ana was already seeded one step away.
        MainActivity main = Social.signIn("me");
        NearbyFragment nearby = Social.fragment(main, NearbyFragment.class);
        assertTrue(Social.shows(nearby.recyclerView, "ana"));
        assertTrue(Social.shows(Social.fragment(main, RecentUsersFragment.class).recyclerView, "ana"));

        // The click goes to the row holding the name, not to the text itself.
        nearby.recyclerView.findContainingItemView(Social.find(nearby.recyclerView, "ana")).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the user's id in the "userId" extra.
        assertEquals("ana", profile.getStringExtra("userId"));
    }

    @Test
    public void scrollingAUserGridToItsEndLoadsTheNextPage() throws Exception {
        // The 40 users u0 to u39 are seeded 1 to 40 steps away.
        String[] others = new String[40];
        for (int i = 0; i < others.length; i++)
            others[i] = "u" + i;
        MainActivity main = Social.signIn("me", others);
        // Nearby and around the world: the first page holds 30 users, me among them
        for (UserListFragment grid : new UserListFragment[]{Social.fragment(main, NearbyFragment.class),
                Social.fragment(main, RecentUsersFragment.class)}) {
            assertTrue(Social.await(10000, () -> grid.recyclerView.getChildCount() > 0));
            // A page of 30 less the signed-in user leaves 29 rows.
            assertEquals(29, grid.adapter.getItemCount());
            grid.recyclerView.smoothScrollToPosition(28);
            // Each round scrolls further. Item 39, the 40th user, becomes visible only after the
            // next page of 11 has loaded.
            assertTrue(Social.await(10000, () -> {
                grid.recyclerView.scrollBy(0, 1000);
                return grid.layoutManager.findLastVisibleItemPosition() == 39;
            }));
        }
    }

    @Test
    public void mapPlacesAMarkerForEachUserAroundMe() throws Exception {
        MainActivity main = Social.signIn("me", "ana", "bia");
        Social.pick(main, R.id.drawer_nav_maps);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        Social.await(1000, () -> map[0] != null);
        // The markers are read through reflection. field.get returns the list object the map
        // holds, so later awaits see markers added to it afterwards.
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<Marker> markers = (List<Marker>) field.get(map[0]);

        // Marker titles are usernames, which seedUser sets to the id.
        assertTrue(Social.await(10000, () -> markers.stream().map(Marker::getTitle)
                .collect(Collectors.toList()).containsAll(List.of("ana", "bia"))));

        // A tap on ana's info window opens her profile
        map[0].clickInfoWindow(markers.stream().filter(m -> "ana".equals(m.getTitle())).findFirst().get());
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ana", profile.getStringExtra("userId"));

        // After a pause and a resume, the next camera move leaves one marker for ana
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        // Moving the camera to its current position is enough to make the app reload the markers.
        map[0].moveCamera(CameraUpdateFactory.newCameraPosition(map[0].getCameraPosition()));
        // The first await needs exactly one marker for ana. The second then makes sure no
        // duplicate appears over 2 more seconds.
        assertTrue(Social.await(10000, () -> markers.stream().filter(m -> "ana".equals(m.getTitle())).count() == 1));
        assertFalse(Social.await(2000, () -> markers.stream().filter(m -> "ana".equals(m.getTitle())).count() > 1));
    }

    @Test
    public void myProfileFromTheDrawerOpensEachTimeItIsTapped() throws Exception {
        MainActivity main = Social.signIn("me");
        // The item is picked twice, because the second tap must open the profile again.
        for (int i = 0; i < 2; i++) {
            Social.pick(main, R.id.drawer_my_profile);
            Intent profile = shadowOf(main).getNextStartedActivity();
            assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(ProtectedActivity.user.id, profile.getStringExtra("userId"));
        }
    }

    /** My own profile offers no love button, and its pictures can be removed down to the last one. */
    @Test
    public void ownProfileTakesNoLoveAndKeepsItsLastPicture() throws Exception {
        MainActivity main = Social.signIn("me");
        UserProfile me = ProtectedActivity.user;
        Bundle extras = new Bundle();
        extras.putString("userId", me.id);
        Activity profile = Social.drive(main.createIntent(ProfileActivity.class, extras));
        // "me" is the username signIn stored for the signed-in user.
        assertTrue(Social.shows(profile.getWindow().getDecorView(), "me"));
        assertFalse(profile.findViewById(R.id.fbLove).isShown());

        // The two pictures are set on the in-memory profile before the picture screen opens.
        me.listPictures = new ArrayList<>(List.of(new Photo("p1", "one", ""), new Photo("p2", "two", "")));
        Activity pictures = Social.drive(main.createIntent(ProfilePictureViewPagerActivity.class, extras));
        Menu menu = ((Toolbar) pictures.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_remove).isVisible());
        // Remove opens a confirm dialog, and its positive button confirms.
        pictures.onOptionsItemSelected(menu.findItem(R.id.menu_remove));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Social.await(300, () -> false);
        assertEquals(1, me.listPictures.size());
        // With one picture left, remove is hidden, so the last picture cannot be removed.
        assertFalse(menu.findItem(R.id.menu_remove).isVisible());
    }

    /** After a filter change the home tabs and the feed start again from their first page. */
    @Test
    public void filterChangeStartsTheHomeListsAndTheFeedAgain() throws Exception {
        // p1 is dated one minute ago and stored before sign-in, so the first feed shows it.
        Social.post("insertPost.php", "{\"id\":\"p1\",\"userId\":\"ana\",\"desc\":\"Sunset\",\"date\":" + (System.currentTimeMillis() - 60000) + "}");
        MainActivity main = Social.signIn("me", "ana");
        assertTrue(Social.shows(Social.fragment(main, NearbyFragment.class).recyclerView, "ana"));
        assertTrue(Social.shows(Social.fragment(main, RecentUsersFragment.class).recyclerView, "ana"));
        Social.pick(main, R.id.drawer_nav_posts);
        assertTrue(Social.shows(Social.fragment(main, FeedFragment.class).recyclerView, "Sunset"));
        // p2 is newer and stored after the feed has loaded, so it shows only once the feed starts
        // again.
        Social.post("insertPost.php", "{\"id\":\"p2\",\"userId\":\"ana\",\"desc\":\"Dawn\",\"date\":" + System.currentTimeMillis() + "}");

        Social.pick(main, R.id.drawer_nav_preferences);
        Activity filter = Social.drive(shadowOf(main).getNextStartedActivity());
        ((CheckBox) filter.findViewById(R.id.chkHerHimFemale)).setChecked(true);
        filter.findViewById(R.id.btnDone).performClick();
        MainActivity home = (MainActivity) Social.drive(shadowOf(filter).getNextStartedActivity());
        assertTrue(Social.shows(Social.fragment(home, NearbyFragment.class).recyclerView, "ana"));
        assertTrue(Social.shows(Social.fragment(home, RecentUsersFragment.class).recyclerView, "ana"));
        Social.pick(home, R.id.drawer_nav_posts);
        assertTrue(Social.shows(Social.fragment(home, FeedFragment.class).recyclerView, "Dawn"));
    }

    @Test
    public void profileShowsTheUserAndTakesOneLoveAndAFavourite() throws Exception {
        MainActivity main = Social.signIn("me", "ana");
        // Only ana's place fields are sent; the rest of her profile stays as seedUser stored it.
        Social.post("insertUpdateUser.php", "{\"id\":\"ana\",\"locality\":\"Sao Paulo\",\"countryCode\":\"BR\",\"countryName\":\"Brazil\"}");
        Bundle extras = new Bundle();
        extras.putString("userId", "ana");
        ProfileActivity profile = (ProfileActivity) Social.drive(main.createIntent(ProfileActivity.class, extras));
        assertTrue(Social.shows(profile.getWindow().getDecorView(), "ana"));
        // "Mountains" is the name the first passion button shows for ana's passions of "1;2;3".
        assertTrue(Social.shows(profile.findViewById(R.id.btnPassion1), "Mountains"));

        profile.findViewById(R.id.fbLove).performClick();
        profile.findViewById(R.id.fbLove).performClick();
        profile.findViewById(R.id.fbFavorite).performClick();
        assertTrue(profile.findViewById(R.id.fbLovePressed).isShown());
        // The app sends in order, so once the favourite is stored the loves are too
        assertTrue(Social.await(10000, () -> Social.post("selectLikesForUser.php", "id=ana").contains("\"type\":1")));
        // Splitting into 2 parts means exactly one "type":0 in the answer, so two taps on love
        // recorded a single love.
        assertEquals(2, Social.post("selectLikesForUser.php", "id=ana").split("\"type\":0").length);
        Social.pick(main, R.id.drawer_nav_favorites);
        assertTrue(Social.shows(Social.fragment(main, FavoritesFragment.class).recyclerView, "ana"));

        profile.findViewById(R.id.fbFavoritePressed).performClick();
        assertTrue(profile.findViewById(R.id.fbFavorite).isShown());
        // After un-favouriting, the type 1 entry leaves the backend.
        assertTrue(Social.await(10000, () -> !Social.post("selectLikesForUser.php", "id=ana").contains("\"type\":1")));

        // Her map cycles its zoom while the profile is open, and stops once it is gone
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) profile.findViewById(R.id.profileMapFragment).findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // The idle runs the getMapAsync callback so map[0] is set.
        ShadowLooper.idleMainLooper();
        float zoom = map[0].getCameraPosition().zoom;
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // assertNotEquals compares the old zoom with the new one and stores the new one in zoom in
        // the same expression. A delta of 0 demands an exact difference.
        assertNotEquals(zoom, zoom = map[0].getCameraPosition().zoom, 0f);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(profile);
        // After the destroy, 8 s of looper time pass with the zoom unchanged.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(zoom, map[0].getCameraPosition().zoom, 0f);
    }

    @Test
    public void crushAndRecentActivityListsShowWhoLikedMe() throws Exception {
        MainActivity main = Social.signIn("me", "ana");
        String me = ProtectedActivity.user.id;
        // This is a type 0 like from ana to the signed-in user.
        Social.post("insertLike.php", "{\"id\":\"l1\",\"type\":0,\"userId\":\"ana\",\"likedId\":\"" + me + "\"}");
        // This is a type 1 activity by ana on the signed-in user, with a date of 1 so it is the
        // oldest possible.
        Social.post("insertUpdateRecentActivity.php", "{\"id\":\"a1\",\"userId\":\"" + me + "\",\"userIdItem\":\""
                + me + "\",\"agentId\":\"ana\",\"type\":1,\"date\":1}");

        Social.pick(main, R.id.drawer_nav_favorites);
        assertTrue(Social.shows(Social.fragment(main, CrushFragment.class).recyclerView, "ana"));
        Social.pick(main, R.id.drawer_nav_recent_activity);
        assertTrue(Social.shows(Social.fragment(main, RecentActivityFragment.class).recyclerView, "ana"));
    }

    /** A reused recent activity row shows its new item, with no user when that one is not cached. */
    @Test
    public void reusedRecentActivityRowDropsTheLastUser() throws Exception {
        MainActivity main = Social.signIn("me");
        // ana is in chatCache, so the first row finds her profile.
        ProtectedActivity.chatCache.add(new UserProfile(main, "ana", "ana"));
        // zed is not in any cache, and read is true.
        Activity2 unknown = new Activity2("a2", ProtectedActivity.user.id, "", "zed", Activity2.TYPE_POST_LIKE);
        unknown.read = true;
        RecentActivityAdapter adapter = new RecentActivityAdapter(main,
                List.of(new Activity2("a1", ProtectedActivity.user.id, "", "ana", Activity2.TYPE_PROFILE_LIKE_LOVE), unknown));
        // The holder is created with a throwaway parent and view type 0.
        RecentActivityAdapter.RecentActivityHolder row = adapter.createHolder(new FrameLayout(main), 0);
        adapter.bindViewHolder(row, 0);
        // Binding the same holder twice, as recycling does, checks that the second item replaces
        // all of the first one's content.
        adapter.bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals(main.getString(R.string.recentactivity_post_like), ((TextView) row.itemView.findViewById(R.id.tvActivity)).getText().toString());
        // A read item shows no badge.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ivBadge).getVisibility());
    }

    /**
     * The service counts unread activities afresh on each run: the badge while home is resumed,
     * notification 4009 while it is in the background, and no badge on the resume after reading.
     */
    @Test
    public void serviceCountsUnreadActivitiesForTheBadgeAndTheNotification() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Notifications come within the active hours (11:00 to 20:59): here it is 15:00
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Local hour is the UTC hour plus the offset (51 - hour) % 24 - 12, which is always 15 mod
        // 24. For example, UTC 10 gives GMT+5, which is 15:00, and UTC 3 gives GMT-12, which is
        // 15:00 the day before.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (51 - hour) % 24 - 12)));
        try {
            MainActivity main = Social.signIn("me", "ana", "bia");
            String me = ProtectedActivity.user.id;
            for (String agent : new String[]{"ana", "bia"})
                Social.post("insertUpdateRecentActivity.php", "{\"id\":\"" + agent + "\",\"userId\":\"" + me + "\",\"userIdItem\":\""
                        + me + "\",\"agentId\":\"" + agent + "\",\"type\":" + agent.length() % 2 + ",\"date\":1}");
            TextView badge = (TextView) ((NavigationView) main.findViewById(R.id.layout_navigationdrawer)).getMenu()
                    .findItem(R.id.drawer_nav_recent_activity).getActionView();
            // Clearing these static fields makes each service run load the profile and user again.
            FirebaseService.profile = null;
            FirebaseService.currentUser = null;
            // Both runs must show 2 and not 4, so each run counts afresh instead of adding to the
            // last.
            for (int run = 0; run < 2; run++) {
                // The badge is cleared so each run has to set it itself.
                badge.setText("");
                ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
                assertTrue(Social.await(10000, () -> badge.getText().toString().equals("2")));
                service.destroy();
            }

            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            host.callActivityOnPause(main);
            // With home paused, the service reports through notification 4009 instead of the
            // badge.
            ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
            NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Social.await(10000, () -> shadowOf(notifications).getNotification(4009) != null));
            // A notification must name a notification channel that exists, which the app creates.
            assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getNotification(4009).getChannelId()));
            service.destroy();

            host.callActivityOnResume(main);
            // Opening the list marks the activities as read.
            Social.pick(main, R.id.drawer_nav_recent_activity);
            assertTrue(Social.shows(Social.fragment(main, RecentActivityFragment.class).recyclerView, "bia"));
            host.callActivityOnPause(main);
            host.callActivityOnResume(main);
            // The resume after reading leaves the badge empty.
            assertEquals("", badge.getText().toString());
        } finally {
            // The default zone is restored even when an assertion fails, so later tests keep their
            // own zone.
            TimeZone.setDefault(zone);
        }
    }
}
