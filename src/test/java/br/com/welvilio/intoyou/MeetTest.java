/*
 * Robolectric tests of the Meet deck and the matches list. Each test gets its own backend from
 * Host.backend, signs in with Social.signIn and follows the screens the app starts with
 * Social.drive. Liking the first id of AppConstants.instantMatchUserIds leads to MatchNewActivity
 * and then to the matches list, while liking any other id starts nothing. A like and a pass land
 * in the local tMatch table, and WhatsApp contact states placed in ProtectedActivity.pendingCache
 * shape the matches screen.
 */
package br.com.welvilio.intoyou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.user.ContactStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Meet swipe screen, a new match and the matches list. */
@RunWith(RobolectricTestRunner.class)
public class MeetTest {
    /**
     * This is the first id on the app's instant-match list. The tests seed it as a user so that
     * liking it makes a match, while "ana" and "bia" never do.
     */
    private static final String MATCH = AppConstants.instantMatchUserIds[0];
    @Rule
    public final TestRule backend = Host.backend();

    @Test
    public void likingAMatchShowsItAndListsItInMatches() throws Exception {
        // MATCH is the only other user seeded, so the deck holds just that user.
        MainActivity main = Social.signIn("me", MATCH);
        main.showMeet();
        MeetActivity meet = (MeetActivity) Social.drive(shadowOf(main).getNextStartedActivity());
        meet.findViewById(R.id.fabLike).performClick();

        // A like on an instant-match id starts MatchNewActivity straight from the Meet screen.
        Intent next = shadowOf(meet).getNextStartedActivity();
        assertEquals(MatchNewActivity.class.getName(), next.getComponent().getClassName());
        MatchNewActivity match = (MatchNewActivity) Social.drive(next);
        // The match's profile opens without the like, favourite and chat actions
        match.findViewById(R.id.btnProfile).performClick();
        ProfileActivity profile = (ProfileActivity) Social.drive(shadowOf(match).getNextStartedActivity());
        assertTrue(Social.shows(profile.getWindow().getDecorView(), MATCH));
        assertFalse(profile.findViewById(R.id.fbLove).isShown() || profile.findViewById(R.id.fbChat).isShown());
        // Skip finishes the match screen after its profile has been opened.
        match.findViewById(R.id.btnSkip).performClick();
        assertTrue(match.isFinishing());

        // The matches list shows MATCH because the match was recorded by the like.
        main.showMatches();
        assertTrue(Social.shows(Social.fragment(main, FirebaseRecyclerFragment.class).recyclerView, MATCH));
    }

    @Test
    public void likingSomeoneElseMakesNoMatchAndAnEmptyDeckIsHarmless() throws Exception {
        // "ana" is not an instant-match id, so the like makes no match.
        MainActivity main = Social.signIn("me", "ana");
        main.showMeet();
        MeetActivity meet = (MeetActivity) Social.drive(shadowOf(main).getNextStartedActivity());
        meet.findViewById(R.id.fabLike).performClick();
        // Once the like's fades are over, a like on the empty deck
        Social.await(2000, () -> false);
        // This second like falls on the empty deck. It must neither crash nor start anything.
        meet.findViewById(R.id.fabLike).performClick();

        // A null here means neither like started an activity.
        assertNull(shadowOf(meet).getNextStartedActivity());
    }

    /** Each candidate is kept as it is queued, a like and a pass are recorded, and back goes home. */
    @Test
    public void likeAndPassAreRecordedAndBackGoesHome() throws Exception {
        // ana is one step away and bia two, so ana's card comes first and the pass falls on bia.
        MainActivity main = Social.signIn("me", "ana", "bia");
        main.showMeet();
        MeetActivity meet = (MeetActivity) Social.drive(shadowOf(main).getNextStartedActivity());
        meet.findViewById(R.id.fabLike).performClick();
        Social.await(2000, () -> false);
        meet.findViewById(R.id.fabPass).performClick();

        List<Integer> statuses = new ArrayList<>();
        // The app's dbIntoYou database is opened directly with flags 0, which is read-write.
        // Sorting by status descending makes the check independent of the order the rows were
        // written.
        try (Cursor c = SQLiteDatabase.openDatabase(meet.getDatabasePath("dbIntoYou").getPath(), null, 0)
                .rawQuery("select status from tMatch order by status desc", null)) {
            while (c.moveToNext())
                statuses.add(c.getInt(0));
        }
        // The expected [1, 0] means one row with status 1 for the like and one with status 0 for
        // the pass.
        assertEquals(List.of(1, 0), statuses);
        // Back from Meet starts MainActivity rather than only finishing.
        meet.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(meet).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A WhatsApp request opens the requests screen, which names the match; a granted match row
     * shows the user's portrait, and the wait its WhatsApp button starts can be left.
     */
    @Test
    public void matchRowsShowTheirUserAndTheGrantedWaitCanBeLeft() throws Exception {
        // MATCH is one step away and ana two.
        MainActivity main = Social.signIn("me", MATCH, "ana");
        assertTrue(Social.shows(Social.fragment(main, NearbyFragment.class).recyclerView, "ana"));
        ContactStatus request = new ContactStatus(MATCH), granted = new ContactStatus("ana");
        // A statusWhatsapp of 2 is a request waiting for an answer, and 3 is a granted one, as the
        // test's javadoc reads them.
        request.statusWhatsapp = 2;
        granted.statusWhatsapp = 3;
        // pendingCache is a static list on ProtectedActivity, so the matches screen reads these
        // entries without a backend call.
        ProtectedActivity.pendingCache.addAll(List.of(request, granted));
        main.showMatches();
        // With a request pending, showing the matches starts the requests screen, and Host.next
        // creates it.
        Activity requests = Host.next(main);
        assertTrue(Social.shows(requests.getWindow().getDecorView(), MATCH));

        RecyclerView matches = Social.fragment(main, FirebaseRecyclerFragment.class).recyclerView;
        assertTrue(Social.shows(matches, "ana"));
        // findContainingItemView climbs from the name's text view up to its whole row.
        View row = matches.findContainingItemView(Social.find(matches, "ana"));
        assertNotNull(((ImageView) row.findViewById(R.id.ivPortraitUser)).getDrawable());
        row.findViewById(R.id.btnWhatsappGranted).performClick();
        // The granted WhatsApp button opens a wait dialog, and getLatestDialog returns it.
        Dialog wait = ShadowDialog.getLatestDialog();
        wait.onBackPressed();
        assertFalse(wait.isShowing());
    }
}
