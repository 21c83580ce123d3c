package br.com.welvilio.intoyou;

import android.content.Intent;
import android.os.Bundle;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.UserListFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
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
        MainActivity main = Social.signIn("me");
        NearbyFragment nearby = Social.fragment(main, NearbyFragment.class);
        assertTrue(Social.shows(nearby.recyclerView, "ana"));
        assertTrue(Social.shows(Social.fragment(main, RecentUsersFragment.class).recyclerView, "ana"));

        nearby.recyclerView.findContainingItemView(Social.find(nearby.recyclerView, "ana")).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ana", profile.getStringExtra("userId"));
    }

    @Test
    public void scrollingAUserGridToItsEndLoadsTheNextPage() throws Exception {
        String[] others = new String[40];
        for (int i = 0; i < others.length; i++)
            others[i] = "u" + i;
        MainActivity main = Social.signIn("me", others);
        // Nearby and around the world: the first page holds 30 users, me among them
        for (UserListFragment grid : new UserListFragment[]{Social.fragment(main, NearbyFragment.class),
                Social.fragment(main, RecentUsersFragment.class)}) {
            assertTrue(Social.await(10000, () -> grid.recyclerView.getChildCount() > 0));
            assertEquals(29, grid.adapter.getItemCount());
            grid.recyclerView.smoothScrollToPosition(28);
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
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<Marker> markers = (List<Marker>) field.get(map[0]);

        assertTrue(Social.await(10000, () -> markers.stream().map(Marker::getTitle)
                .collect(Collectors.toList()).containsAll(List.of("ana", "bia"))));
    }

    @Test
    public void profileShowsTheUserAndTakesOneLoveAndAFavourite() throws Exception {
        MainActivity main = Social.signIn("me", "ana");
        Bundle extras = new Bundle();
        extras.putString("userId", "ana");
        ProfileActivity profile = (ProfileActivity) Social.drive(main.createIntent(ProfileActivity.class, extras));
        assertTrue(Social.shows(profile.getWindow().getDecorView(), "ana"));
        assertTrue(Social.shows(profile.findViewById(R.id.btnPassion1), "Mountains"));

        profile.findViewById(R.id.fbLove).performClick();
        profile.findViewById(R.id.fbLove).performClick();
        profile.findViewById(R.id.fbFavorite).performClick();
        assertTrue(profile.findViewById(R.id.fbLovePressed).isShown());
        // The app sends in order, so once the favourite is stored the loves are too
        assertTrue(Social.await(10000, () -> Social.post("selectLikesForUser.php", "id=ana").contains("\"type\":1")));
        assertEquals(2, Social.post("selectLikesForUser.php", "id=ana").split("\"type\":0").length);
        Social.pick(main, R.id.drawer_nav_favorites);
        assertTrue(Social.shows(Social.fragment(main, FavoritesFragment.class).recyclerView, "ana"));

        profile.findViewById(R.id.fbFavoritePressed).performClick();
        assertTrue(profile.findViewById(R.id.fbFavorite).isShown());
        assertTrue(Social.await(10000, () -> !Social.post("selectLikesForUser.php", "id=ana").contains("\"type\":1")));
    }

    @Test
    public void crushAndRecentActivityListsShowWhoLikedMe() throws Exception {
        MainActivity main = Social.signIn("me", "ana");
        String me = ProtectedActivity.user.id;
        Social.post("insertLike.php", "{\"id\":\"l1\",\"type\":0,\"userId\":\"ana\",\"likedId\":\"" + me + "\"}");
        Social.post("insertUpdateRecentActivity.php", "{\"id\":\"a1\",\"userId\":\"" + me + "\",\"userIdItem\":\""
                + me + "\",\"agentId\":\"ana\",\"type\":1,\"date\":1}");

        Social.pick(main, R.id.drawer_nav_favorites);
        assertTrue(Social.shows(Social.fragment(main, CrushFragment.class).recyclerView, "ana"));
        Social.pick(main, R.id.drawer_nav_recent_activity);
        assertTrue(Social.shows(Social.fragment(main, RecentActivityFragment.class).recyclerView, "ana"));
    }
}
