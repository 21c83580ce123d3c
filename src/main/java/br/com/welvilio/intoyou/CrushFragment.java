/*
 * Shows the shared crush cache as a grid once crush details have loaded, and falls back to a grid
 * of suggestions when that cache is empty. onCreateView hides the list behind a progress view and
 * builds loadListener. refreshContent then calls loadCrushes, which requests details once per
 * fragment instance and fires loadListener. Its refreshList sorts the cache and picks between the
 * list and the empty state. The loaded flag is the only state kept across refreshes, and loadData
 * does nothing, so no paging request is made here.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.base.BaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.UserListFragment;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.LoadDetailsRequest;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.view.adapter.UserGridAdapter;
import br.com.welvilio.intoyou.view.adapter.UserGridMayLikeAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows ProtectedActivity.crushCache directly, so sorting it changes the shared list. When it is
 * empty and the user is logged in, suggestions appear in a separate horizontal grid.
 */
public class CrushFragment extends UserListFragment {

  /**
   * Built in onCreateView and called from loadCrushes, so loadCrushes expects the view to exist
   * already.
   */
  private Action loadListener;
  /**
   * Holds suggestions filled by refreshList; getEmptyUsers hands this list to the empty-state
   * grid.
   */
  public List<UserProfile> crushes = new SafeList<>();
  private boolean loaded = false;

  public static CrushFragment newInstance(Bundle extras) {
    CrushFragment fragment = new CrushFragment();
    if (extras == null) extras = new Bundle();
    fragment.setArguments(extras);
    return fragment;
  }

  @Override
  public void refreshContent() {
    loadCrushes();
    super.refreshContent();
  }

  @Override
  public void setEmptyAdapter(UserGridAdapter adapter) {
    // With horizontal orientation the span count users_grid_rows sets the number of rows, so the
    // suggestions scroll sideways.
    emptyLayoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.users_grid_rows), GridLayoutManager.HORIZONTAL, false);
    emptyRecyclerView.setLayoutManager(emptyLayoutManager);
    emptyAdapter = adapter;
    emptyRecyclerView.setAdapter(emptyAdapter);
  }

  public void loadCrushes() {
    if (!loaded) {
      LoadDetailsRequest request = new LoadDetailsRequest(activity);
      request.run(new Task.Callback() {
        @Override
        public void onComplete() {
          // A callback arriving after the fragment is detached is ignored and leaves loaded false,
          // so the next refresh asks again.
          if (isAdded()) {
            loaded = true;
            loadListener.call();
          }
        }
      });
    } else {
      // Later refreshes reuse the earlier load and only re-sort and redraw.
      loadListener.call();
    }
  }

  public void refreshList() {
    // Most recently updated first
    Collections.sort(ProtectedActivity.crushCache, new Comparator<UserProfile>() {
      @Override
      public int compare(UserProfile profile1, UserProfile profile2) {
        int result;
        // Example: lastUpdate 5 against 3 gives -1, so the profile at 5 comes first; equal values
        // keep their order, as Collections.sort is stable.
        if (profile1.lastUpdate == profile2.lastUpdate) result = 0;
        else if (profile1.lastUpdate > profile2.lastUpdate) result = -1;
        else result = 1;
        return result;
      }
    });
    if (ProtectedActivity.crushCache.isEmpty()) {
      ProtectedActivity.crushCache.clear();
      emptyContainer.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.VISIBLE);
      if (ProtectedActivity.loggedIn) {
        emptyText.setText(getString(R.string.favorites_empty_list_text));
        emptyTitle.setText(getString(R.string.crush_empty_list_title_emptyrecycler));
        // Suggestions come from the chat cache and the current user; the adapter created next
        // reads them through getEmptyUsers.
        crushes = MatchUtils.getSuggestions(activity, ProtectedActivity.chatCache, ProtectedActivity.user);
        setEmptyAdapter(new UserGridMayLikeAdapter(this));
      } else {
        emptyText.setText(getString(R.string.profile_not_logged));
      }
    } else {
      emptyContainer.setVisibility(View.GONE);
      emptyText.setVisibility(View.GONE);
    }
  }

  @Override
  public void loadData() {
  }

  @Override
  public UserGridAdapter createAdapter() {
    UserGridAdapter adapter = new UserGridAdapter(this);
    adapter.mode = 1;
    return adapter;
  }

  @Override
  public List<UserProfile> getUsers() {
    return ProtectedActivity.crushCache;
  }

  @Override
  public boolean isFullyLoaded() {
    // Returns false in every case; since loadData is empty, the grid only ever holds what
    // crushCache already has.
    return false;
  }

  @Override
  public List<UserProfile> getEmptyUsers() {
    return crushes;
  }

  @Override
  public int getColumnCount() {
    // Column count comes from the users_grid_columns_small resource.
    return getContext().getResources().getInteger(R.integer.users_grid_columns_small);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = super.onCreateView(inflater, container, savedInstanceState);
    filterButton.setVisibility(View.GONE);
    // The list stays hidden until loadListener runs after the details request.
    progressContainer.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    loadListener = new Action() {
      @Override
      public void call() {
        progressContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        refreshList();
      }
    };
    return layout;
  }
}
