/*
 * Shows one conversation live and sends new messages. onCreate reads the other user's id, builds a
 * RecyclerView stacked from the end and wires the send button. onResume attaches messagesListener
 * to the recent-messages query and onPause detaches it, so updates arrive only while the screen is
 * visible. Each snapshot rebuilds the shared messages list, which MessageAdapter reads by
 * position, then scrolls to the newest entry and calls removeNewMessage for the other user. Send
 * builds a Message from the signed-in user to userId and hands it to saveMessage.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.ui.chat.MessageViewHolder;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.LocaleUtils;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Conversation with the user in the "userId" extra: the recent messages, live, and a box to send
 * one. Messages seen here are taken off the receiver's "new" list.
 */
public class ChatActivity extends DrawerActivity implements View.OnClickListener {

    private String userId;

    private RecyclerView recyclerView;
    private EditText messageEdit;
    private MessageAdapter adapter;
    /**
     * Shared between the listener, which refills it, and the adapter, which reads it. It is
     * emptied and refilled in place and never reassigned, so the adapter always reads the current
     * contents.
     */
    private List<Message> messages = new SafeList<>();

    private Query messagesQuery;
    private ValueEventListener messagesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Every change delivers the full query result, so the list is cleared and rebuilt
            // instead of merged. With two messages stored, a third arriving gives a snapshot of
            // three children and a list of three.
            messages.clear();
            for (DataSnapshot messageSnapshot : snapshot.getChildren()) {
                // A child that fails to map is reported and skipped.
                try {
                    Message message = messageSnapshot.getValue(Message.class);
                    // getValue maps only the child's fields, so the child's key is copied into
                    // message.id afterwards.
                    message.id = messageSnapshot.getKey();
                    messages.add(message);
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
            }
            // Redraws after the whole rebuild, then jumps to the last index: with 5 messages that
            // is position 4. An empty list skips the scroll, because position -1 does not exist.
            adapter.notifyDataSetChanged();
            if (messages.size() > 0) {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
            // Runs on every change while the listener is attached, so messages that arrive while
            // the chat is open are cleared as well.
            removeNewMessage(userId);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            // The trimmed text decides whether to send. Input of only spaces becomes empty, so
            // nothing is saved and the box is not cleared.
            String text = messageEdit.getText().toString().trim();
            if (!text.isEmpty()) {
                // user is the signed-in profile held by the base activity: its id is the sender,
                // and userId is the receiver.
                saveMessage(new Message(user.id, userId, text));
                messageEdit.setText("");
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        if (isFinishing())
            return;

        userId = getIntent().getStringExtra("userId");
        // Without a signed-in user or a target id there is nothing to show. The early return
        // leaves recyclerView and adapter null, and onResume checks the same two values, so the
        // listener is never attached in that case.
        if (user == null || userId == null) {
            goToMainActivity();
            return;
        }

        setupToolbar(R.menu.menu_empty);
        // The title comes from the cached profiles, and an id that is not found gives an empty
        // title instead of an error.
        UserProfile otherUser = ListFinder.findProfileById(chatCache, user, userId);
        setTitle(otherUser != null ? otherUser.username : "");
        enableHomeUp();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input box.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);

        messageEdit = (EditText) findViewById(R.id.etMessage);
        findViewById(R.id.btnSend).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userId != null && user != null) {
            // A new query is attached on each resume and dropped on pause, so only one listener is
            // attached at a time.
            messagesQuery = getRecentMessages(userId);
            messagesQuery.addValueEventListener(messagesListener);
        }
    }

    @Override
    protected void onPause() {
        // messagesQuery is null after a pause, or when onCreate or onResume skipped the attach,
        // and the removal is then skipped.
        if (messagesQuery != null) {
            messagesQuery.removeEventListener(messagesListener);
            messagesQuery = null;
        }
        super.onPause();
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_message, parent, false);
            return new MessageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            Message message = messages.get(position);

            Calendar calendar = Calendar.getInstance();
            // Stored dates are in server time; ServerClock converts them to device time before
            // formatting.
            calendar.setTimeInMillis(ServerClock.toLocalTime(message.date));
            // Uses the user's chosen message date pattern, or sdf_comment when none is set, and
            // formats it in the resource locale.
            String dateFormat = Prefs.getString(activity, "prefDateFormatMessage", getString(R.string.sdf_comment));
            String date = new SimpleDateFormat(dateFormat, LocaleUtils.getLocale(activity)).format(calendar.getTime());

            // Own messages use one side of the row and the other user's the other side.
            boolean mine = message.senderId.equals(user.id);
            holder.vgMessageCurrentUser.setVisibility(mine ? View.VISIBLE : View.GONE);
            holder.vgMessageUser.setVisibility(mine ? View.GONE : View.VISIBLE);
            if (mine) {
                holder.tvMessageCurrentUser.setText(message.message);
                holder.tvDateCurrentUser.setText(date);
            } else {
                holder.tvMessageUser.setText(message.message);
                holder.tvDateUser.setText(date);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
