/*
 * Abstract base for a vertically scrolling post list that pages in more items as the user nears
 * the end. onCreateView builds the views, asks the subclass for its adapter, and attaches a scroll
 * listener that calls loadNextPage. loadMore then runs the subclass's repository task under a
 * loading flag. When the task completes it clears the flag, lets the subclass update its empty
 * state and fires an optional callback. Each resume redraws the adapter through refreshContent.
 */
package br.com.welvilio.intoyou.base.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.ApiTask;
import br.com.welvilio.intoyou.util.PostLimit;
import br.com.welvilio.intoyou.view.ItemSpacingDecoration;
import br.com.welvilio.intoyou.view.adapter.PostAdapter;

public abstract class PostListFragment extends ResumableFragment implements View.OnClickListener {

    public RecyclerView recyclerView;

    public LinearLayoutManager layoutManager;

    public PostAdapter adapter;

    public ViewGroup emptyContainer;

    public TextView emptyText;

    public Button emptyButton;

    public FloatingActionButton addButton;

    public ViewGroup progressContainer;

    /**
     * True while a repository task is in flight; it blocks overlapping page loads.
     */
    private boolean loading = false;

    public abstract ApiTask getRepository();

    public abstract boolean hasNoMore();

    public abstract PostAdapter createAdapter();

    public abstract void updateEmptyState();

    /**
     * Called on every resume; the adapter is null until onCreateView has run.
     */
    @Override
    public void refreshContent() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void loadMore(final Action callback){
        // A request made while loading, or after the subclass reports no more, is dropped, and its
        // callback is never invoked.
        if(!hasNoMore() && !loading) {
            loading = true;
            getRepository().run(new Task.Callback() {

                @Override
                public void onComplete() {
                    // The flag is cleared before the empty-state update and the callback, so a
                    // loadMore started from either one goes ahead.
                    loading = false;
                    updateEmptyState();

                    if(callback != null){
                        callback.call();
                    }
                }

            });
        }
    }

    public void loadNextPage(){
        loadMore(null);
    }

    @Override
    public void onClick(View view) {
        // emptyButton also sends clicks here, but only the add button is handled; posting requires
        // a logged-in user.
        if (view.equals(addButton)) {
            if (activity.ensureLoggedIn()) {
                PostLimit.tryOpenPostEditor(activity);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_posts, container, false);

        emptyContainer = (ViewGroup) rootView.findViewById(R.id.vgEmptyRecyclerView);
        emptyText = (TextView) rootView.findViewById(R.id.tvEmptyRecyclerView);
        emptyButton = (Button) rootView.findViewById(R.id.btnEmptyAction);
        emptyButton.setOnClickListener(this);

        addButton = (FloatingActionButton) rootView.findViewById(R.id.fbAdd);
        addButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getInteger(R.integer.posts_grid_spacing)));
        progressContainer = (ViewGroup) rootView.findViewById(R.id.vgProgressBar);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // createAdapter runs during view creation, so any subclass state it needs must exist by
        // then.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int total = recyclerView.getLayoutManager().getItemCount();
                // Example: 100 items with last visible index 60 give 61 > 55, so a load is
                // requested; a list of 45 or fewer items requests one on every scroll-state
                // change.
                double current = layoutManager.findLastVisibleItemPosition() + 1;

                // Load more when close to the end of the list
                if (current > total - 45) {
                    loadNextPage();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Empties the adapter and detaches it from the list on destroy.
        if(adapter != null) {
            adapter.clear();
        }

        if(recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }
}
