/*
 * Tests sending chat messages, listing chats, and blocking and unblocking users, each against the
 * backend that the Host rule provides. Tests sign in and drive activities through the Social
 * helpers, then check lists by their text, waiting where updates arrive later.
 * ProtectedActivity.user and ProtectedActivity.chatCache are static, and the tests both read them
 * and change them.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.common.IdWrapper;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.view.adapter.BlockedUsersAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat, the chat list and blocked users. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final TestRule backend = Host.backend();

    @Test
    public void sentMessageIsSavedAndListed() throws Exception {
        // The chat below is opened with userId "ana", the second name given here.
        MainActivity main = Social.signIn("me", "ana");
        Bundle extras = new Bundle();
        extras.putString("userId", "ana");
        ChatActivity chat = (ChatActivity) Social.drive(main.createIntent(ChatActivity.class, extras));
        EditText text = chat.findViewById(R.id.etMessage);
        // A message made only of spaces is sent first; the single list item asserted below shows
        // it was neither listed nor kept.
        text.setText("  ");
        chat.findViewById(R.id.btnSend).performClick();
        text.setText("Hi Ana");
        chat.findViewById(R.id.btnSend).performClick();

        RecyclerView list = chat.findViewById(R.id.recyclerView);
        assertTrue(Social.shows(list, "Hi Ana"));
        assertEquals(1, list.getAdapter().getItemCount());
        // The last message is read back from the backend under the recipient's id and then the
        // sender's own id.
        Message saved = Social.read(chat.getLastMessagesRef().child("ana").child(ProtectedActivity.user.id)).getValue(Message.class);
        assertEquals("Hi Ana", saved.message);

        // Switching to the chat list checks that the same message also shows as the chat's latest
        // entry.
        Social.pick(main, R.id.drawer_nav_chats);
        assertTrue(Social.shows(Social.fragment(main, ChatListFragment.class).recyclerView, "Hi Ana"));
    }

    @Test
    public void blockingAChatMovesItsUserToTheBlockedList() throws Exception {
        MainActivity main = Social.signIn("me", "bia");
        // Saving a message to "bia" creates the chat that the list then shows.
        main.saveMessage(new Message(ProtectedActivity.user.id, "bia", "Hello"));
        Social.pick(main, R.id.drawer_nav_chats);
        RecyclerView chats = Social.fragment(main, ChatListFragment.class).recyclerView;
        assertTrue(Social.shows(chats, "Hello"));

        // The row's menu button opens a PopupMenu; its click listener is called directly with the
        // block item rather than tapping the popup.
        chats.findContainingItemView(Social.find(chats, "Hello")).findViewById(R.id.btnMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_block));
        // After blocking, the blocked-users fragment is found in the same activity and lists
        // "bia".
        RecyclerView blocked = Social.fragment(main, BlockedUsersFragment.class).recyclerView;
        assertTrue(Social.shows(blocked, "bia"));
        // The chat row leaves the list later than the block itself, so the test polls for it
        // within the limit given.
        assertTrue(Social.await(1000, () -> Social.find(chats, "Hello") == null));

        // Unblocking from the blocked list reverses both changes: the chat row returns and "bia"
        // leaves the blocked list.
        blocked.findContainingItemView(Social.find(blocked, "bia")).findViewById(R.id.btnMenu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_unblock));
        assertTrue(Social.shows(chats, "Hello"));
        assertNull(Social.find(blocked, "bia"));
    }

    /** A blocked-user row whose profile has left the cache shows no one and opens no menu. */
    @Test
    public void blockedRowWithoutItsProfileOpensNoMenu() throws Exception {
        MainActivity main = Social.signIn("me");
        // The profile is cached only for the first bind, so row first shows "bia".
        ProtectedActivity.chatCache.add(new UserProfile(main, "bia", "bia"));
        BlockedUsersAdapter adapter = new BlockedUsersAdapter(main, List.of(new IdWrapper("bia")));
        // Two holders: row is bound once while the profile is cached, and fresh is never bound
        // before the cache is cleared.
        BlockedUsersAdapter.BlockedUserViewHolder row = adapter.inflateHolder(new FrameLayout(main), 0);
        BlockedUsersAdapter.BlockedUserViewHolder fresh = adapter.inflateHolder(new FrameLayout(main), 0);
        adapter.bindUser(row, 0);
        // Once the cache is cleared, both holders are bound against a missing profile.
        ProtectedActivity.chatCache.clear();
        for (BlockedUsersAdapter.BlockedUserViewHolder holder : List.of(row, fresh)) {
            adapter.bindUser(holder, 0);
            holder.itemView.findViewById(R.id.btnMenu).performClick();
        }
        // The stale "bia" from the first bind is replaced by an empty name, not kept.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tvUsername)).getText().toString());
        // No popup was created from either click.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }
}
