/*
 * Shows the shared pendingCache of contact statuses in a full-width RecyclerView through a
 * MatchStatusAdapter. The empty state offers a button that opens the meet screen in MainActivity.
 * When the view is built, any entry with statusWhatsapp 2 opens MatchRequestActivity.
 * refreshContent re-notifies the adapter and shows or hides the empty view based on the item
 * count. onPause and onResume detach and reattach a Firebase value listener, but only while a user
 * is set.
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

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.fragment.ResumableFragment;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.view.adapter.FirebaseListAdapter;
import br.com.welvilio.intoyou.view.adapter.MatchStatusAdapter;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FirebaseRecyclerFragment extends ResumableFragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public FirebaseListAdapter adapter;

    public ViewGroup emptyView;
    public TextView emptyText;
    public Button emptyAction;

    public ViewGroup progressView;

    private Query dbRef;
    private ValueEventListener dbListener;

    public static FirebaseRecyclerFragment newInstance(Bundle args) {

        FirebaseRecyclerFragment fragment = new FirebaseRecyclerFragment();
        fragment.setArguments(args == null ? new Bundle() : args);

        return fragment;
    }

    @Override
    public void refreshContent() {
        // Both steps are guarded because refreshContent can arrive before onCreateView has created
        // the adapter.
        if(adapter != null)adapter.notifyDataSetChanged();
        // The empty view shows only at zero items. For example, 3 pending statuses hide it.
        if(adapter != null)emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The cast assumes the host activity is a MainActivity. Any other host would fail here with a
     * ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ((MainActivity)activity).showMeet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_fullwidth, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyView = (ViewGroup) rootView.findViewById(R.id.vgEmptyRecyclerView);
        emptyText = (TextView) rootView.findViewById(R.id.tvEmptyRecyclerView);
        emptyAction = (Button) rootView.findViewById(R.id.btnEmptyAction);
        // This fragment is the listener, so onClick serves only this button.
        emptyAction.setOnClickListener(this);
        progressView = (ViewGroup) rootView.findViewById(R.id.vgProgressBarRecyclerView);

        // The matches in pendingCache, with the empty state offering the meet screen
        progressView.setVisibility(View.GONE);
        emptyAction.setText(R.string.drawer_nav_meet);
        emptyAction.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter wraps the shared pendingCache directly, so changes to the cache show after
        // refreshContent.
        adapter = new MatchStatusAdapter(activity, FirebaseBaseActivity.pendingCache);
        recyclerView.setAdapter(adapter);

        // Contact requests received from matches are answered on their own screen
        for (ContactStatus status : FirebaseBaseActivity.pendingCache)
            if (status.statusWhatsapp == 2) {
                // The break limits this to a single launch per view creation, even if several
                // entries have status 2. The list view is still returned underneath.
                activity.startActivity(activity.createIntent(MatchRequestActivity.class, null));
                break;
            }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the RecyclerView release it when the fragment is destroyed.
        if(recyclerView != null)recyclerView.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(FirebaseBaseActivity.user != null) {
            // Removing the listener here pairs with adding it again in onResume, so it is never
            // registered twice.
            if (dbListener != null) dbRef.removeEventListener(dbListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(FirebaseBaseActivity.user != null) {
            if (dbListener != null){

                dbRef.addValueEventListener(dbListener);
            }
        }
    }
}
