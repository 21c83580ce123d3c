/*
 * Runs plain lookups over small in-memory lists. assertSame checks which list element comes back
 * by identity, since the finders return the elements themselves. MatchPartnerHelper picks the id
 * of the message participant who is not the given user.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** ListFinder lookups and MatchPartnerHelper, which pick the entries the screens show. */
@RunWith(RobolectricTestRunner.class)
public class ListFinderTest {

    @Test
    public void primaryPhotoElseFirst() {
        Photo a = new Photo("a", "", ""), b = new Photo("b", "", ""), c = new Photo("c", "", "");
        b.primary = true;
        c.primary = true;
        // The first primary photo wins when several are primary. With none the first photo is
        // returned, and an empty list gives null.
        assertSame(b, ListFinder.findPrimaryPhoto(Arrays.asList(a, b, c)));
        assertSame(a, ListFinder.findPrimaryPhoto(Arrays.asList(a)));
        assertNull(ListFinder.findPrimaryPhoto(new ArrayList<Photo>()));
    }

    @Test
    public void likesMatchOnLikedIdAndType() {
        Like love = new Like("l1", 1, "me", "u2"), hot = new Like("l2", 2, "me", "u2"), other = new Like("l3", 1, "me", "u3");
        List<Like> likes = Arrays.asList(love, hot, other);
        // Both likedId and type must match: u2 with type 2 finds hot, while u3 has only a type 1
        // like, so the result is null.
        assertSame(hot, ListFinder.findLikeByLikedId(likes, "u2", 2));
        assertNull(ListFinder.findLikeByLikedId(likes, "u3", 2));
        assertSame(other, ListFinder.findLikeById(likes, "l3"));
        // The filter keeps list order and every type for that likedId. No match gives an empty
        // list, not null.
        assertEquals(Arrays.asList(love, hot), ListFinder.filterLikesByLikedId(likes, "u2"));
        assertEquals(0, ListFinder.filterLikesByLikedId(likes, "u9").size());
    }

    @Test
    public void profileFromListFirstThenSignedInUser() {
        UserProfile listed = profile("u1"), user = profile("u1"), nameless = profile(null);
        List<UserProfile> chats = Arrays.asList(null, nameless, listed);
        // Null entries and profiles with a null id are skipped, and a listed profile wins over the
        // signed-in user with the same id.
        assertSame(listed, ListFinder.findProfileById(chats, user, "u1"));
        assertSame(user, ListFinder.findProfileById(new ArrayList<UserProfile>(), user, "u1"));
        assertNull(ListFinder.findProfileById(chats, user, "u2"));
        // The user is only a fallback when the list holds no match. A null list gives null even
        // though the user's id matches.
        assertNull(ListFinder.findProfileById(null, user, "u1"));
    }

    @Test
    public void otherParticipantIsTheOneWhoIsNotTheUser() {
        Message sent = new Message("me", "u2", "hi"), received = new Message("u2", "me", "hi");
        assertEquals("u2", MatchPartnerHelper.getOtherParticipantId(profile("me"), sent));
        assertEquals("u2", MatchPartnerHelper.getOtherParticipantId(profile("me"), received));
        // With no user, the id passed first to the Message constructor comes back.
        assertEquals("me", MatchPartnerHelper.getOtherParticipantId(null, sent));
    }

    private static UserProfile profile(String id) {
        UserProfile p = new UserProfile();
        p.id = id;
        return p;
    }
}
