/*
 * EntityMerger keeps one instance per id in the static caches of ProtectedActivity. clearCaches
 * gives each test fresh empty SafeLists, and signOut clears the static user, because these statics
 * outlive a test. Likes and activities stay as first seen, while posts and profiles copy incoming
 * fields into the cached instance, so anything holding the first reference sees the update.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Each id keeps one shared instance in the caches the screens read. */
@RunWith(RobolectricTestRunner.class)
public class EntityMergerTest {

    @Before
    public void clearCaches() {
        ProtectedActivity.likeCache = new SafeList<>();
        ProtectedActivity.postCache = new SafeList<>();
        ProtectedActivity.recentActivityCache = new SafeList<>();
        ProtectedActivity.chatCache = new SafeList<>();
    }

    @After
    public void signOut() {
        ProtectedActivity.user = null;
    }

    @Test
    public void likesAndActivitiesKeepTheFirstInstance() {
        Like first = new Like("l1", 1, "u1", "u2");
        assertSame(first, EntityMerger.mergeLike(first));
        // Same id l1 with a different type and likedId returns the cached instance, whose likedId
        // is still u2: the newcomer is discarded, not merged.
        assertSame(first, EntityMerger.mergeLike(new Like("l1", 2, "u1", "u3")));
        assertEquals("u2", first.likedId);
        EntityMerger.mergeLike(new Like("l2", 1, "u1", "u3"));
        // A new id l2 is appended, giving two cached likes.
        assertEquals(2, ProtectedActivity.likeCache.size());

        Activity2 activity = new Activity2("a1", "u1", "", "u2", Activity2.TYPE_POST_LIKE);
        assertSame(activity, EntityMerger.mergeActivity(activity));
        // Activities follow the same first-wins rule: the duplicate a1 with type 0 leaves one
        // cached entry.
        assertSame(activity, EntityMerger.mergeActivity(new Activity2("a1", "u1", "", "u3", 0)));
        assertEquals(1, ProtectedActivity.recentActivityCache.size());
    }

    @Test
    public void postsAreUpdatedInPlace() {
        Post cached = post("p1", "old");
        assertSame(cached, EntityMerger.mergePost(cached));
        // The second post's fields are copied into the cached one: desc becomes "new" and id stays
        // p1.
        assertSame(cached, EntityMerger.mergePost(post("p1", "new")));
        assertEquals("new", cached.desc);
        assertEquals("p1", cached.id);
        assertEquals(1, ProtectedActivity.postCache.size());
    }

    @Test
    public void profilesAreRefreshedInPlaceAndOwnIdResolvesToUser() {
        UserProfile cached = profile("u2", "ana");
        assertSame(cached, EntityMerger.mergeProfile(cached));
        // The cached profile is returned with username refreshed to "ana b".
        assertSame(cached, EntityMerger.mergeProfile(profile("u2", "ana b")));
        assertEquals("ana b", cached.username);
        assertEquals("u2", cached.id);

        ProtectedActivity.user = profile("me", "me");
        List<UserProfile> other = new SafeList<>();
        // A profile with the signed-in user's id resolves to ProtectedActivity.user itself, whose
        // username is refreshed. The list passed in stays empty while chatCache ends up with one
        // entry.
        assertSame(ProtectedActivity.user, EntityMerger.mergeProfileInto(profile("me", "me2"), other));
        assertEquals(0, other.size());
        assertEquals("me2", ProtectedActivity.user.username);
        assertEquals(1, ProtectedActivity.chatCache.size());
    }

    private static Post post(String id, String desc) {
        // userId "u1"; the second argument is not read by these checks.
        Post p = new Post("u1", "pic");
        p.id = id;
        p.desc = desc;
        return p;
    }

    private static UserProfile profile(String id, String name) {
        UserProfile p = new UserProfile();
        p.id = id;
        p.username = name;
        return p;
    }
}
