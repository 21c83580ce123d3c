/*
 * Abstract base for a user grid that pages in more profiles as the user scrolls and can show a
 * second, horizontal grid for the empty state. onCreateView inflates the layout and wires the
 * subtitle, filter and empty-state buttons to onClick. It builds the main grid with a span from
 * getColumnCount and an adapter from createAdapter. A scroll listener near the end calls
 * loadNextPage, which sets the loading flag and delegates to the subclass's loadData, and each
 * resume redraws the grid through refreshContent.
 */
package br.com.welvilio.intoyou.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.welvilio.intoyou.ProfileFilterActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.GridSpacingDecoration;
import br.com.welvilio.intoyou.view.adapter.UserGridAdapter;

import java.util.List;

public abstract class UserListFragment extends ResumableFragment implements View.OnClickListener {

    public RecyclerView recyclerView;

    public GridLayoutManager layoutManager;

    public UserGridAdapter adapter;

    public ViewGroup subtitleContainer;

    public TextView subtitleText;

    public FancyButton subtitleButton;

    public ViewGroup emptyContainer;

    public TextView emptyText;

    public Button emptyButton;

    public TextView emptyTitle;

    public RecyclerView emptyRecyclerView;

    public GridLayoutManager emptyLayoutManager;

    public UserGridAdapter emptyAdapter;

    public ViewGroup progressContainer;

    public FloatingActionButton filterButton;

    /**
     * loadNextPage sets this flag and nothing here clears it, so the subclass must reset it when
     * loadData finishes, or no later page will load.
     */
    protected boolean loading = false;

    public abstract void loadData();
    
    public abstract UserGridAdapter createAdapter();

    public abstract List<UserProfile> getUsers();

    public abstract boolean isFullyLoaded();

    /**
     * Returns null unless a subclass overrides it.
     */
    public List<UserProfile> getEmptyUsers(){
        return null;
    }

    @Override
    public void refreshContent() {
        // The adapter is null before onCreateView; each resume redraws all items.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs emptyRecyclerView, so call it only after onCreateView; the empty grid scrolls
     * horizontally, with its row count taken from a resource.
     */
    public void setEmptyAdapter(UserGridAdapter adapter) {
        int rows = getContext().getResources().getInteger(R.integer.users_grid_rows_small);
        emptyLayoutManager = new GridLayoutManager(getContext(), rows, GridLayoutManager.HORIZONTAL, false);
        emptyRecyclerView.setLayoutManager(emptyLayoutManager);
        emptyAdapter = adapter;
        emptyRecyclerView.setAdapter(emptyAdapter);
    }

    /**
     * onCreateView reads this once as the main grid's span count; overriding it changes the column
     * count.
     */
    public int getColumnCount(){
        return getContext().getResources().getInteger(R.integer.users_grid_columns_large);
    }

    public void loadNextPage(){
        // Skips the request while a load is running or once the subclass reports all users loaded.
        if(!isFullyLoaded() && !loading) {
            loading = true;
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        // subtitleButton and emptyButton also send clicks here, but only the filter button is
        // handled; it needs a logged-in user and opens the filter screen with an empty bundle.
        if (v.equals(filterButton)) {
            if(activity.ensureLoggedIn()) {
                AnalyticsHelper.logEvent(activity, "navigate_filter");
                Bundle params = new Bundle();
                Intent intent = activity.createIntent(ProfileFilterActivity.class, params);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_users, container, false);

        subtitleContainer = (ViewGroup) rootView.findViewById(R.id.vgSubtitle);
        subtitleText = (TextView) rootView.findViewById(R.id.tvSubtitle);
        subtitleButton = (FancyButton) rootView.findViewById(R.id.btnSubtitle);
        subtitleButton.setOnClickListener(this);

        filterButton = (FloatingActionButton) rootView.findViewById(R.id.fbFilter);
        filterButton.setOnClickListener(this);

        emptyContainer = (ViewGroup) rootView.findViewById(R.id.vgEmptyRecyclerView);
        emptyText = (TextView) rootView.findViewById(R.id.tvEmptyRecyclerView);
        emptyButton = (Button) rootView.findViewById(R.id.btnEmptyAction);
        emptyButton.setOnClickListener(this);
        emptyTitle = (TextView) rootView.findViewById(R.id.tvTitleRecyclerViewEmpty);
        emptyRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewEmpty);
        // Both grids use the same spacing resource.
        emptyRecyclerView.addItemDecoration(new GridSpacingDecoration(getContext().getResources().getInteger(R.integer.users_grid_spacing)));

        progressContainer = (ViewGroup) rootView.findViewById(R.id.vgProgressBar);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext().getResources().getInteger(R.integer.users_grid_spacing)));
        // Keeps up to 20 off-screen item views ready and enables a high-quality drawing cache for
        // the grid.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new GridLayoutManager(getContext(), getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int total = recyclerView.getLayoutManager().getItemCount();
                // Example: 200 items with last visible index 130 give 131 > 125, so a page is
                // requested; a grid of 75 or fewer items requests one on every scroll-state
                // change.
                double current = layoutManager.findLastVisibleItemPosition() + 1;

                // Load more when close to the end of the list
                if (current > total - 75) {
                    loadNextPage();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is detached, but its items are left as they are.
        if(recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

}
