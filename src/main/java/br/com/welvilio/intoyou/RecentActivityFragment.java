/*
 * Shows the shared recentActivityCache in a RecyclerView. When the view is built with no user set,
 * the app goes back to the main screen. Otherwise a ReloadRequest runs, and on completion
 * bindActivities sorts the cache, attaches the adapter and sets the empty state, but only while
 * the fragment is still added. Pausing sends one SettingsRequest per entry flagged read, then
 * clears the shared unread counter and the drawer badge. adapter stays null until the first bind,
 * so refreshContent does nothing before then.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.welvilio.intoyou.network.Task.Callback;
import br.com.welvilio.intoyou.network.task.ReloadRequest;
import br.com.welvilio.intoyou.network.task.SettingsRequest;
import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.ResumableFragment;
import br.com.welvilio.intoyou.base.service.FirebaseService;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.view.adapter.RecentActivityAdapter;

import java.util.Collections;
import java.util.Comparator;

/**
 * Shows FirebaseBaseActivity.recentActivityCache newest first and marks every entry read when the fragment
 * pauses.
 */
public class RecentActivityFragment extends ResumableFragment {

    public RecyclerView recyclerView;
    public ViewGroup emptyView;
    public TextView emptyText;
    public ViewGroup progressView;

    /**
     * Null until bindActivities runs. refreshContent checks for that.
     */
    public RecentActivityAdapter adapter;
    public LinearLayoutManager layoutManager;

    public static RecentActivityFragment newInstance(Bundle args) {

        RecentActivityFragment fragment = new RecentActivityFragment();
        fragment.setArguments(args == null ? new Bundle() : args);

        return fragment;
    }

    private void bindActivities() {

        progressView.setVisibility(View.GONE);
        // Sorts the shared recentActivityCache in place. The adapter wraps that same list, so every other
        // reader of the cache sees the new order.
        sortActivities();

        // A new layout manager and adapter are attached on every bind.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecentActivityAdapter(activity, FirebaseBaseActivity.recentActivityCache);
        recyclerView.setAdapter(adapter);

        // The empty state depends on the cache size after the reload.
        if (FirebaseBaseActivity.recentActivityCache.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.recentactivity_empty));
        }
    }

    // Newest first
    private void sortActivities() {

        Collections.sort(FirebaseBaseActivity.recentActivityCache, new Comparator<Activity2>() {
            @Override
            public int compare(Activity2 o1, Activity2 o2) {

                // Larger date first: dates 3 and 7 give 7 then 3. Equal dates compare as 0.
                return o1.date > o2.date ? -1 : o1.date < o2.date ? 1 : 0;
            }
        });
    }

    @Override
    public void refreshContent() {
        // Before the first bind there is nothing to notify.
        if(adapter != null)adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_fullwidth, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyView = (ViewGroup) rootView.findViewById(R.id.vgEmptyRecyclerView);
        emptyText = (TextView) rootView.findViewById(R.id.tvEmptyRecyclerView);
        progressView = (ViewGroup) rootView.findViewById(R.id.vgProgressBarRecyclerView);

        progressView.setVisibility(View.VISIBLE);

        if(ProtectedActivity.user == null){

            // No reload runs here, so the progress view stays visible.
            activity.goToMainActivity();
        }
        else{

            ReloadRequest reloadRequest = new ReloadRequest(activity);
            reloadRequest.run(new Callback() {
                @Override
                public void onComplete() {

                    // Skips binding after detach, since getString and getContext need an attached
                    // fragment.
                    if(isAdded())bindActivities();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(recyclerView != null)recyclerView.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The loop variable shadows the activity field, so the request below refers to the host as
        // this.activity.
        for(Activity2 activity : FirebaseBaseActivity.recentActivityCache){

            if(!activity.read) {
                // Flagged before the request is sent. The request runs with no callback, so its
                // outcome is not checked.
                activity.read = true;
                SettingsRequest settingsRequest = new SettingsRequest(this.activity, activity);
                settingsRequest.run(null);
            }
        }

        // Reset unconditionally, even when no entry was unread.
        FirebaseService.unreadActivityCount = 0;
        ((DrawerActivity) activity).setBadgeText(R.id.drawer_nav_recent_activity, "");
    }
}
