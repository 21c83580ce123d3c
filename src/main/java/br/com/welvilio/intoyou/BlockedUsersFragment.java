/*
 * Lists the users the current user has blocked. onCreateView finds the views and builds a
 * ValueEventListener, which onResume attaches to the activity's blocked-users reference and
 * onPause detaches, so updates arrive only while the fragment is resumed. Each snapshot rebuilds
 * blockedUsers and records in staleUserIds the ids whose profiles are missing from the shared chat
 * cache. onLoadsFinished then fetches those profiles with an IdListRequest before showList builds
 * a new adapter and chooses between the list and the empty message.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.ResumableFragment;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.common.IdWrapper;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.IdListRequest;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.view.adapter.BlockedUsersAdapter;

public class BlockedUsersFragment extends ResumableFragment {

    public RecyclerView recyclerView;
    public ViewGroup emptyContainer;
    public TextView emptyText;

    public ViewGroup progressContainer;

    public LinearLayoutManager layoutManager;
    public BlockedUsersAdapter adapter;

    /**
     * Replaced with a fresh list on every snapshot; the adapter built in showList holds whichever
     * list was current at that moment.
     */
    public List<IdWrapper> blockedUsers = new SafeList<>();
    /**
     * Used as a set: each id is stored as both key and value, so an id seen twice is fetched only
     * once.
     */
    public Map<String, String> staleUserIds = new HashMap<>();

    private ValueEventListener blockedUsersListener;

    /**
     * Both counters start at zero and are reset to zero whenever the gate in onLoadsFinished
     * passes.
     */
    private int pendingLoads = 0;
    private int completedLoads = 0;

    /**
     * A null args becomes an empty Bundle, so the fragment's arguments are never null.
     */
    public static BlockedUsersFragment newInstance(Bundle args) {

        BlockedUsersFragment fragment = new BlockedUsersFragment();

        if (args == null) {
            args = new Bundle();
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new layout manager and adapter on each call instead of updating the old adapter, so
     * the view reflects the latest blockedUsers reference. It touches views directly, so it must
     * only run while the fragment's view exists.
     */
    private void showList() {

        progressContainer.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BlockedUsersAdapter(activity, blockedUsers);
        recyclerView.setAdapter(adapter);

        if (blockedUsers.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.chat_blocked_user_list_empty));
        }
    }

    private void onLoadsFinished() {

        // Continues only when the two counters match; for example, with pendingLoads 0 and
        // completedLoads 0 it goes straight on.
        if (completedLoads == pendingLoads) {
            pendingLoads = 0;
            completedLoads = 0;

            List<String> keys = new ArrayList<>();

            for (Map.Entry<String, String> staleId : staleUserIds.entrySet()) {
                keys.add(staleId.getKey());
            }

            // Profiles not yet cached are fetched before the list is shown
            if (keys.size() > 0) {
                new IdListRequest(activity, keys).run(new Task.Callback() {
                    @Override
                    public void onComplete() {
                        // Cleared only after the fetch finishes so the same ids aren't requested
                        // again; isAdded guards against the callback arriving after the fragment
                        // has been detached.
                        staleUserIds.clear();
                        if (isAdded()) showList();
                    }
                });
            } else {
                showList();
            }
        }
    }

    @Override
    public void refreshContent() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_fullwidth, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);

        emptyContainer = (ViewGroup) root.findViewById(R.id.vgEmptyRecyclerView);
        emptyText = (TextView) root.findViewById(R.id.tvEmptyRecyclerView);

        progressContainer = (ViewGroup) root.findViewById(R.id.vgProgressBarRecyclerView);

        // Created here, before onResume attaches it, so the views that showList uses are already
        // found when the first snapshot arrives.
        blockedUsersListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                blockedUsers = new SafeList<>();

                for (DataSnapshot idSnapshot : dataSnapshot.getChildren()) {

                    // A child that doesn't map to IdWrapper gives null and is skipped, so neither
                    // the list nor staleUserIds gets an entry for it.
                    IdWrapper newId = idSnapshot.getValue(IdWrapper.class);

                    if (newId != null) {
                        blockedUsers.add(newId);

                        if (ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user, newId.id) == null) {
                            staleUserIds.put(newId.id, newId.id);
                        }
                    }
                }

                onLoadsFinished();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the list is still shown with whatever blockedUsers holds, so
                // the progress indicator does not stay up.
                showList();
            }
        };

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recyclerView != null) {
            // Detaches the adapter so the RecyclerView lets go of it when the fragment is
            // destroyed.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Checks both the signed-in user and the listener; the listener is null if the view was
        // never created.
        if (FirebaseBaseActivity.user != null && blockedUsersListener != null) {
            activity.getBlockedUsersForUser().removeEventListener(blockedUsersListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (FirebaseBaseActivity.user != null && blockedUsersListener != null) {
            activity.getBlockedUsersForUser().addValueEventListener(blockedUsersListener);
        }
    }

}
