/*
 * Builds the current user's chat list from Firebase reads that run in a fixed order. The
 * last-messages listener, attached in onResume, fills chats and then calls loadAllChats.
 * loadAllChats reads every message, grouped by interlocutor, into allChats and then starts
 * one-time reads of the blocked-users list. blockedUsersListener moves chats with blocked users
 * into pendingChats, fetches profiles missing from the chat cache through IdListRequest, and then
 * calls showList. showList sorts chats newest first and builds a ChatListAdapter over chats and
 * allChats. Both persistent listeners are detached in onPause.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.ResumableFragment;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.common.IdWrapper;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.IdListRequest;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchPartnerHelper;
import br.com.welvilio.intoyou.view.adapter.ChatListAdapter;

/**
 * Chat list built in stages. chatsListener fills chats, loadAllChats fills allChats, and
 * blockedUsersListener takes chats with blocked ids out and then shows the list.
 */
public class ChatListFragment extends ResumableFragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public ViewGroup emptyContainer;
    public TextView emptyText;
    public Button emptyButton;

    public ViewGroup progressContainer;

    public LinearLayoutManager layoutManager;
    public ChatListAdapter adapter;

    /**
     * Rebuilt from scratch on every last-messages snapshot, then trimmed by blockedUsersListener
     * before it is displayed.
     */
    public List<Message> chats = new SafeList<>();
    /**
     * Holds every message under the new-messages reference, flattened across interlocutors, and is
     * passed to the adapter alongside chats.
     */
    public List<Message> allChats = new SafeList<>();
    /**
     * Chats hidden because their interlocutor is blocked; they are restored into chats at the
     * start of each blocked-users pass, so unblocking someone shows their chat again.
     */
    public List<Message> pendingChats = new SafeList<>();
    /**
     * Used as a set of interlocutor ids whose profiles are not yet in the chat cache; each id is
     * both key and value, so duplicates collapse.
     */
    public Map<String, String> unknownIds = new HashMap<>();

    private ValueEventListener chatsListener;
    private ValueEventListener blockedUsersListener;

    /**
     * Gate for blockedUsersListener: it stays false until listenForBlockedUsers runs, so a
     * blocked-users snapshot delivered before the chats are built does nothing.
     */
    private boolean chatsLoaded = false;

    /**
     * Both counters begin at zero, and the gates in loadAllChats and listenForBlockedUsers reset
     * them to zero once they match.
     */
    private int pendingLoads = 0;
    private int completedLoads = 0;

    public static ChatListFragment newInstance(Bundle args) {

        ChatListFragment fragment = new ChatListFragment();

        if (args == null) {
            args = new Bundle();
        }

        fragment.setArguments(args);
        return fragment;
    }

    private void showList() {

        // showList runs from asynchronous callbacks, so it returns without touching any view once
        // the fragment is no longer added.
        if (isAdded()) {

            progressContainer.setVisibility(View.GONE);

            sortByDate();

            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // A new adapter is built on every call, so it wraps the lists as they are now and not
            // references that later snapshots have replaced.
            adapter = new ChatListAdapter(activity, chats, allChats);
            recyclerView.setAdapter(adapter);

            if (chats.size() > 0) {
                emptyContainer.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            } else {
                emptyContainer.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.chat_list_empty));

                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setText(getString(R.string.chat_list_empty_button));
            }
        }
    }

    private void sortByDate() {

        // Newest first
        Collections.sort(chats, new Comparator() {
            // Sorts in descending order of date: for dates 9 and 5 this returns -1, so the message
            // dated 9 comes first. Equal dates return 0 and keep their relative order, because
            // Collections.sort is stable.
            public int compareDates(Message m1, Message m2) {

                if (m1.date > m2.date) {
                    return -1;
                } else if (m1.date < m2.date) {
                    return 1;
                }

                return 0;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDates((Message) lhs, (Message) rhs);
            }
        });
    }

    private void loadAllChats() {

        if (completedLoads == pendingLoads) {
            pendingLoads = 0;
            completedLoads = 0;

            // A one-time read, so allChats is rebuilt only when the last-messages listener fires
            // again and calls this method.
            activity.getNewMessagesForUser().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    allChats = new SafeList<>();

                    // The data is two levels deep: each child is an interlocutor whose own
                    // children are messages, so both loops are needed to reach every message.
                    for (DataSnapshot interlocutorSnapshot : snapshot.getChildren()) {
                        for (DataSnapshot messageSnapshot : interlocutorSnapshot.getChildren()) {

                            // A child that can't be turned into a Message throws, either in
                            // getValue or, when getValue gives null, on setting the id; the error
                            // is reported and only that child is skipped.
                            try {
                                Message newMessage = messageSnapshot.getValue(Message.class);
                                newMessage.id = messageSnapshot.getKey();

                                allChats.add(newMessage);

                                String interlocutorId = MatchPartnerHelper.getOtherParticipantId(ProtectedActivity.user, newMessage);

                                if (ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user, interlocutorId) == null) {
                                    unknownIds.put(interlocutorId, interlocutorId);
                                }

                            } catch (Exception e) {
                                FirebaseCrash.report(e);
                            }
                        }
                    }

                    // listenForBlockedUsers sets chatsLoaded before starting its read, so the
                    // blocked-users pass that follows actually processes the chats.
                    listenForBlockedUsers();
                    activity.getBlockedUsersForUser().addListenerForSingleValueEvent(blockedUsersListener);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    private void listenForBlockedUsers() {

        if (completedLoads == pendingLoads) {
            pendingLoads = 0;
            completedLoads = 0;

            // Set before the read starts so that the listener's chatsLoaded check does not discard
            // the result.
            chatsLoaded = true;

            activity.getBlockedUsersForUser().addListenerForSingleValueEvent(blockedUsersListener);
        }
    }

    @Override
    public void refreshContent() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.equals(emptyButton)) {

            // The empty-state button navigates only when the host is MainActivity; in any other
            // host the click does nothing.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showHome();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_fullwidth, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);

        emptyContainer = (ViewGroup) root.findViewById(R.id.vgEmptyRecyclerView);
        emptyText = (TextView) root.findViewById(R.id.tvEmptyRecyclerView);
        emptyButton = (Button) root.findViewById(R.id.btnEmptyAction);
        emptyButton.setOnClickListener(this);

        progressContainer = (ViewGroup) root.findViewById(R.id.vgProgressBarRecyclerView);

        chatsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                chats = new SafeList<>();

                for (DataSnapshot chatSnapshot : dataSnapshot.getChildren()) {
                    try {
                        Message chatMessage = chatSnapshot.getValue(Message.class);
                        chatMessage.id = chatSnapshot.getKey();
                        chats.add(chatMessage);

                        String interlocutorId = MatchPartnerHelper.getOtherParticipantId(ProtectedActivity.user, chatMessage);

                        if (ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user, interlocutorId) == null) {
                            unknownIds.put(interlocutorId, interlocutorId);
                        }
                    } catch (Exception e) {
                        FirebaseCrash.report(e);
                    }
                }

                loadAllChats();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Moves chats with blocked users out of the visible list into pendingChats
        blockedUsersListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Snapshots that arrive before listenForBlockedUsers sets chatsLoaded are ignored. The
                // list appears only after chats and allChats are built.
                if (chatsLoaded) {
                    SafeList<Message> processedMessages = new SafeList<>();
                    // Previously hidden chats are put back first, so each pass starts from the
                    // full set and hides only the chats whose interlocutor is still blocked.
                    chats.addAll(pendingChats);
                    pendingChats = new SafeList<>();

                    for (DataSnapshot idSnapshot : dataSnapshot.getChildren()) {
                        try {
                            IdWrapper blockedUserId = idSnapshot.getValue(IdWrapper.class);

                            // Matching chats are collected in processedMessages rather than
                            // removed here, because removing from chats while iterating over it
                            // would break the loop.
                            for (Message chatInMessage : chats) {
                                String interlocutorId = MatchPartnerHelper.getOtherParticipantId(FirebaseBaseActivity.user, chatInMessage);

                                // getOtherParticipantId picks the participant who is not the
                                // current user; chats with anyone other than this blocked id stay
                                // where they are.
                                if (!interlocutorId.equals(blockedUserId.id)) {
                                    continue;
                                }

                                List<Message> interlocutorChats = new SafeList<>();

                                for (Message pendingChat : pendingChats) {
                                    String chatOtherId = MatchPartnerHelper.getOtherParticipantId(FirebaseBaseActivity.user, pendingChat);

                                    if (chatOtherId.equals(interlocutorId)) {
                                        interlocutorChats.add(pendingChat);
                                    }
                                }

                                // Keeps at most one pending entry per interlocutor: older pending
                                // chats with the same person are dropped before this one is added.
                                pendingChats.removeAll(interlocutorChats);
                                pendingChats.add(chatInMessage);

                                processedMessages.add(chatInMessage);
                            }

                        } catch (Exception e) {
                            FirebaseCrash.report(e);
                        }
                    }

                    // Example: if chats holds a chat with u1 and a chat with u2, and the blocked
                    // list holds u2, chats ends with only the u1 chat and pendingChats holds the
                    // u2 chat.
                    chats.removeAll(processedMessages);

                    List<String> keys = new ArrayList<>();

                    for (Map.Entry<String, String> unknownId : unknownIds.entrySet()) {
                        keys.add(unknownId.getKey());
                    }

                    // Profiles for unknown interlocutors are fetched before the list appears, and
                    // unknownIds is cleared only after the request completes.
                    if (keys.size() > 0) {
                        new IdListRequest(activity, keys).run(new Task.Callback() {
                            @Override
                            public void onComplete() {
                                unknownIds.clear();
                                showList();
                            }
                        });
                    } else {
                        showList();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches both persistent listeners so no snapshot reaches this fragment while it is
        // paused; onResume attaches them again.
        if (FirebaseBaseActivity.user != null && chatsListener != null) {
            activity.getLastMessagesForUser().removeEventListener(chatsListener);
        }

        if (FirebaseBaseActivity.user != null && blockedUsersListener != null) {
            activity.getBlockedUsersForUser().removeEventListener(blockedUsersListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (FirebaseBaseActivity.user != null && chatsListener != null) {
            activity.getLastMessagesForUser().addValueEventListener(chatsListener);
        }

        if (FirebaseBaseActivity.user != null && blockedUsersListener != null) {
            // Attached here as a persistent listener and also read once from loadAllChats; while
            // chatsLoaded is false, its snapshots do nothing.
            activity.getBlockedUsersForUser().addValueEventListener(blockedUsersListener);
        }
    }

}
