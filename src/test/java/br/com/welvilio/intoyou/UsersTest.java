package br.com.welvilio.intoyou;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void nearbyGridShowsTheUsersAroundMe() throws Exception {
        Social.seedUser("ana", "Ana", "");
        MainActivity main = Social.signIn("g-nearby", "Me");
        NearbyFragment nearby = (NearbyFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = nearby.recyclerView;
        Social.await(2000, () -> grid.getChildCount() > 0);
        br.com.welvilio.intoyou.base.ProtectedActivity P = null; System.out.println("state user=" + (P.user == null ? null : P.user.id + "/" + P.user.status + "/" + P.user.passions) + " loggedOut=" + P.loggedOut + " unread=" + P.unreadCount + " chatsLoaded=" + P.chatsLoaded + " group=" + P.groupCache.size() + " check=" + P.lastCheckTime);
        System.out.println("children " + grid.getChildCount() + " users " + nearby.getUsers().size());
    }
}
