/*
 * Tests the feed, a post's screen with its likes and comments, sending and deleting a picture
 * post, a rebound post card, and the measuring of two custom views. Posts are seeded and checked
 * through backend endpoints called with Social.post, and the screens are reached by drawer picks
 * and started intents. Some tests fill ProtectedActivity.chatCache directly so that post owners
 * resolve without a network load.
 */
package br.com.welvilio.intoyou;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.view.EasyImageViewResizable;
import br.com.welvilio.intoyou.view.EasyViewGroupButton;
import br.com.welvilio.intoyou.view.adapter.PostAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed, a post's screen with its likes and comments, and sending a picture post. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @Rule
    public final TestRule backend = Host.backend();

    @Test
    public void feedListsPostsAndThePostScreenTakesLikesAndComments() throws Exception {
        // Post p1 is owned by "ana" and dated a minute ago (now minus 60000 ms), with an empty
        // picture url.
        Social.post("insertPost.php", "{\"id\":\"p1\",\"userId\":\"ana\",\"desc\":\"Sunset\",\"url\":\"\",\"date\":"
                + (System.currentTimeMillis() - 60000) + "}");
        // Sign-in comes before post p2 because p2's owner is the signed-in user's id, read from
        // ProtectedActivity.user.
        MainActivity main = Social.signIn("me", "ana");
        // My own posts stay out of my feed
        Social.post("insertPost.php", "{\"id\":\"p2\",\"userId\":\"" + ProtectedActivity.user.id + "\",\"desc\":\"Mine\",\"date\":"
                + (System.currentTimeMillis() - 30000) + "}");
        Social.pick(main, R.id.drawer_nav_posts);
        FeedFragment feed = Social.fragment(main, FeedFragment.class);
        // The feed lists ana's "Sunset" but leaves out "Mine", the user's own post.
        assertTrue(Social.shows(feed.recyclerView, "Sunset"));
        assertNull(Social.find(feed.recyclerView, "Mine"));

        feed.recyclerView.findContainingItemView(Social.find(feed.recyclerView, "Sunset")).findViewById(R.id.btnPost).performClick();
        // The card's button starts PostActivity, which is then created from the recorded intent.
        PostActivity post = (PostActivity) Social.drive(shadowOf(main).getNextStartedActivity());
        assertTrue(Social.shows(post.findViewById(R.id.vgPost), "Sunset"));
        // One like and one comment, "Lovely", are sent from the post screen.
        post.findViewById(R.id.btnLikePost).performClick();
        ((EditText) post.findViewById(R.id.etCommentPost)).setText("Lovely");
        post.findViewById(R.id.btnSendComment).performClick();

        assertTrue(Social.shows(post.findViewById(R.id.recyclerViewComments), "Lovely"));
        // The backend is polled until p1 holds both the comment text and currentLikes 1; each poll
        // queries selectPost twice.
        assertTrue(Social.await(10000, () -> Social.post("selectPost.php", "id=p1").contains("\"text\":\"Lovely\"")
                && Social.post("selectPost.php", "id=p1").contains("\"currentLikes\":1")));
    }

    /**
     * A picture post from the gallery shows at once in My posts, and again after a new sign-in
     * with the same account (the profile's passions kept); deleted from its card, it leaves.
     */
    @Test
    public void postEditSendsAPictureThatMyPostsListUntilItIsDeleted() throws Exception {
        MainActivity main = Social.signIn("me");
        Social.pick(main, R.id.drawer_my_posts);
        Social.fragment(main, PostsFragment.class).addButton.performClick();
        // The add button in My posts starts PostEditActivity.
        PostEditActivity edit = (PostEditActivity) Social.drive(shadowOf(main).getNextStartedActivity());

        // A 40x30 JPEG in the app's files dir stands in for the picture picked from the gallery.
        File file = new File(edit.getFilesDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.btnGallery).performClick();
        // The gallery button starts a pick activity, and receiveResult answers it with RESULT_OK
        // and the file's URI.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        ((EditText) edit.findViewById(R.id.etDescription)).setText("Beach");
        // Done sends the post, and the activity finishes with RESULT_OK once the send completes.
        edit.findViewById(R.id.btnDone).performClick();

        assertTrue(Social.await(10000, edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The backend's full user record must hold the new post's description.
        assertTrue(Social.post("selectUserComplete.php", "id=" + ProtectedActivity.user.id).contains("\"desc\":\"Beach\""));
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // My posts is checked only after main has been paused and resumed, as it would be on
        // returning from the edit screen.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        assertTrue(Social.shows(Social.fragment(main, PostsFragment.class).recyclerView, "Beach"));

        main = Social.signIn("me");
        // A fresh sign-in to the same account keeps the passions "1;2;3".
        assertEquals("1;2;3", ProtectedActivity.user.passions);
        Social.pick(main, R.id.drawer_my_posts);
        RecyclerView posts = Social.fragment(main, PostsFragment.class).recyclerView;
        assertTrue(Social.shows(posts, "Beach"));
        posts.findContainingItemView(Social.find(posts, "Beach")).findViewById(R.id.btnPostMenu).performClick();
        // The post menu is a popup window whose content is a ListView of MenuItems, so the remove
        // item is found by its id and clicked by position.
        ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.menu_remove)
                menu.performItemClick(null, i, i);
        // Removing asks for confirmation; the positive dialog button deletes the post.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(Social.await(10000, () -> Social.find(posts, "Beach") == null));
        // The post leaves both the list and the backend's user record.
        assertFalse(Social.post("selectUserComplete.php", "id=" + ProtectedActivity.user.id).contains("Beach"));
    }

    /** A post card shows the post it is bound to last: its owner, comment box, like and menu. */
    @Test
    public void reusedPostCardFollowsItsNewPost() throws Exception {
        MainActivity main = Social.signIn("me");
        UserProfile gone = new UserProfile(main, "gone", "gone");
        // "gone" is cached with status 2 and "ana" with the default, while "zed" and the null
        // owner are not cached at all.
        gone.status = 2;
        ProtectedActivity.chatCache.add(gone);
        ProtectedActivity.chatCache.add(new UserProfile(main, "ana", "ana"));
        List<Post> posts = new ArrayList<>();
        for (String owner : new String[]{"gone", "ana", "zed", null}) {
            posts.add(new Post(owner, ""));
            // The id comes from the list size after add, so the posts are p1 ("gone"), p2 ("ana"),
            // p3 ("zed") and p4 (no owner).
            posts.get(posts.size() - 1).id = "p" + posts.size();
        }
        PostAdapter adapter = new PostAdapter(main, posts, true);
        // A single card is bound to one post after another, as a RecyclerView reuses its rows.
        PostAdapter.PostViewHolder card = (PostAdapter.PostViewHolder) adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        // After binding to ana's post, the comment send button is visible again, so nothing from
        // the "gone" post stays on the card.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.btnSendComment).getVisibility());

        // zed's profile is not cached: the card names no one, and takes a like and a comment
        adapter.onBindViewHolder(card, 2);
        assertEquals("", ((TextView) card.itemView.findViewById(R.id.tvUsernamePostOwner)).getText().toString());
        card.itemView.findViewById(R.id.btnLikePost).performClick();
        // A like on a post whose owner isn't cached still switches the card to its pressed-like
        // button.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.btnLikePostPressed).getVisibility());
        ((EditText) card.itemView.findViewById(R.id.etCommentPost)).setText("Hi");
        card.itemView.findViewById(R.id.btnSendComment).performClick();

        // A new card whose post has no owner id still opens its menu
        PostAdapter.PostViewHolder fresh = (PostAdapter.PostViewHolder) adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(fresh, 3);
        // The test passes if opening the menu on a post with a null owner id does not throw.
        fresh.itemView.findViewById(R.id.btnPostMenu).performClick();
    }

    /** A picture scaled from its height keeps its 4:3 shape; a comment's user button keeps its width. */
    @Test
    public void customViewsMeasureToTheirShape() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        EasyImageViewResizable picture = new EasyImageViewResizable(parent.getContext(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.scaleWidthFromHeight, "true").build());
        // With the scale attribute set, the width follows the height: an exact 300 times 4/3 gives
        // 400, within the 1000 at-most bound.
        picture.aspectWidth = 4;
        picture.aspectHeight = 3;
        picture.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        assertEquals(400, picture.getMeasuredWidth());

        EasyViewGroupButton button = new EasyViewGroupButton(parent.getContext(), null);
        parent.addView(button, new FrameLayout.LayoutParams(40, 40));
        parent.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        // Inside a parent measured at exactly 500x100, the button keeps the 40 px width from its
        // layout params.
        assertEquals(40, button.getMeasuredWidth());
    }
}
