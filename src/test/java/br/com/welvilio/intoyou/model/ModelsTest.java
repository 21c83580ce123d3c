/*
 * Checks the shared model behaviour through concrete subclasses: UserProfile, Post and Like
 * exercise deepClone, update and toJson, which all skip transient fields. Each test builds plain
 * objects, without an activity or database, and inspects fields after one call.
 */
package br.com.welvilio.intoyou.model;

import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.ProfileLite;
import br.com.welvilio.intoyou.model.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BaseModel cloning, updating and JSON, ProfileLite JSON and SafeList's forgiving get. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void deepCloneCopiesNestedListsButNotTransientFields() {
        UserProfile user = new UserProfile();
        user.id = "u1";
        user.msgErro = "err";
        user.listPictures.add(new Photo("p1", "d", "http://x/p1.jpg"));
        // The clone drops the transient msgErro and keeps id. It copies listPictures with new
        // Photo instances, so clearing the copy's list leaves the original at size 1.
        UserProfile copy = (UserProfile) user.deepClone();
        assertEquals("u1", copy.id);
        assertNull(copy.msgErro);
        assertNotSame(user.listPictures.get(0), copy.listPictures.get(0));
        assertEquals("http://x/p1.jpg", copy.listPictures.get(0).url);
        copy.listPictures.clear();
        assertEquals(1, user.listPictures.size());
    }

    @Test
    public void updateCopiesOwnNonTransientFieldsFromTheSameClassOnly() {
        Post post = new Post("u1", "pic1");
        post.id = "keep";
        Post incoming = new Post("u2", "pic2");
        incoming.id = "drop";
        incoming.currentLikes = 4;
        // update copies every non-transient field of the incoming Post (userId, currentLikes) but
        // not id, which stays "keep". Post.toJson also omits id.
        post.update(incoming);
        assertEquals("u2", post.userId);
        assertEquals(4, post.currentLikes);
        assertEquals("keep", post.id);
        // A null source leaves every field as it was.
        post.update(null);
        assertEquals("u2", post.userId);
        try {
            // A source of another class throws a RuntimeException. The exact message text is
            // asserted, so rewording it in the model breaks this check.
            post.update(new Like());
            throw new AssertionError("update across classes must throw");
        } catch (RuntimeException expected) {
            assertEquals("Classe invalida para update", expected.getMessage());
        }
    }

    @Test
    public void jsonLeavesTransientFieldsOut() {
        Post post = new Post("u1", "pic1");
        post.id = "p1";
        post.sucesso = "SAVED_OK";
        assertFalse(post.toJson().contains("p1"));
        assertFalse(post.toJson().contains("SAVED_OK"));

        UserProfile profile = new UserProfile();
        profile.id = "u9";
        profile.lastUpdate = 1234L;
        // Through Gson, ProfileLite carries the profile's lastUpdate as u and sets s to 1. The id
        // comes back as the empty string, not "u9".
        ProfileLite lite = ProfileLite.fromJson(new com.google.gson.Gson().toJson(new ProfileLite(profile)));
        assertEquals(1234L, lite.u);
        assertEquals(1, lite.s);
        assertEquals("", lite.id);
    }

    @Test
    public void prepareFirebaseDropsPhotosWithoutIdAndMarksFirstPrimary() {
        UserProfile user = new UserProfile();
        user.listPictures.add(new Photo("", "", ""));
        user.listPictures.add(new Photo("p2", "", ""));
        user.listPictures.add(new Photo("p3", "", ""));
        // Trace: the photo with an empty id is removed, leaving p2 and p3. p2 becomes primary, p3
        // stays non-primary, and lastUpdate is stamped with a positive value.
        user.prepareFirebase(null);
        assertEquals(2, user.listPictures.size());
        assertTrue(user.listPictures.get(0).primary);
        assertFalse(user.listPictures.get(1).primary);
        assertTrue(user.lastUpdate > 0);
    }

    @Test
    public void safeListGetOutOfRangeGivesNull() {
        SafeList<String> list = new SafeList<>();
        list.add("a");
        assertEquals("a", list.get(0));
        // Reading past the end returns null instead of throwing IndexOutOfBoundsException.
        assertNull(list.get(1));
    }
}
