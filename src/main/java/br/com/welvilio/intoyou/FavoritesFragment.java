/*
 * Shows the shared favorites cache as a grid after profile ids have been fetched, with a
 * suggestion grid for the empty case. onCreateView puts up a progress view and creates
 * loadListener. refreshContent calls loadFavorites, which runs the request once per fragment
 * instance and then calls loadListener, and refreshList sorts the cache and toggles the empty
 * state. A missing current user sends the app to the main activity instead of loading.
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
import br.com.welvilio.intoyou.network.task.ProfileIdRequest;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.view.adapter.UserGridAdapter;
import br.com.welvilio.intoyou.view.adapter.UserGridMayLikeAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows ProtectedActivity.favoriteCache directly, so sorting it changes the shared list. An empty
 * list leads to suggestions in a horizontal grid.
 */
public class FavoritesFragment extends UserListFragment {

  /**
   * Assigned in onCreateView; loadFavorites calls it, so the view must be created before any
   * refresh.
   */
  private Action loadListener;
  /**
   * Filled with suggestions only while the favorites cache is empty, and returned by
   * getEmptyUsers.
   */
  public List<UserProfile> favorites = new SafeList<>();
  /**
   * Set only inside the request callback while attached, so a callback after detaching causes a
   * new request on the next refresh.
   */
  private boolean loaded = false;

  public static FavoritesFragment newInstance(Bundle extras) {
    FavoritesFragment fragment = new FavoritesFragment();
    if (extras == null) extras = new Bundle();
    fragment.setArguments(extras);
    return fragment;
  }

  @Override
  public void refreshContent() {
    loadFavorites();
    super.refreshContent();
  }

  @Override
  public void setEmptyAdapter(UserGridAdapter adapter) {
    // Horizontal orientation turns the users_grid_rows span count into rows, giving a
    // sideways-scrolling suggestion strip.
    emptyLayoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.users_grid_rows), GridLayoutManager.HORIZONTAL, false);
    emptyRecyclerView.setLayoutManager(emptyLayoutManager);
    emptyAdapter = adapter;
    emptyRecyclerView.setAdapter(emptyAdapter);
  }

  public void loadFavorites() {
    if (!loaded) {
      // With no current user nothing is requested and loadListener is not called, so the progress
      // view stays up.
      if (ProtectedActivity.user == null) activity.goToMainActivity();
      else {
        ProfileIdRequest request = new ProfileIdRequest(activity);
        request.run(new Task.Callback() {
          @Override
          public void onComplete() {
            if (isAdded()) {
              loaded = true;
              loadListener.call();
            }
          }
        });
      }
    } else {
      // Once loaded, a refresh only re-sorts and redraws the cached favorites.
      loadListener.call();
    }
  }

  public void refreshList() {
    // Most recently updated first
    Collections.sort(ProtectedActivity.favoriteCache, new Comparator<UserProfile>() {
      @Override
      public int compare(UserProfile profile1, UserProfile profile2) {
        int result;
        // Example: lastUpdate 9 against 4 returns -1, placing the profile at 9 first; ties keep
        // their current order because Collections.sort is stable.
        if (profile1.lastUpdate == profile2.lastUpdate) result = 0;
        else if (profile1.lastUpdate > profile2.lastUpdate) result = -1;
        else result = 1;
        return result;
      }
    });
    if (ProtectedActivity.favoriteCache.isEmpty()) {
      ProtectedActivity.favoriteCache.clear();
      emptyContainer.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.VISIBLE);
      if (ProtectedActivity.loggedIn) {
        emptyText.setText(getString(R.string.favorites_empty_list_text));
        emptyTitle.setText(getString(R.string.crush_empty_list_title_emptyrecycler));
        // Suggestions are derived from the chat cache and current user and are read back through
        // getEmptyUsers by the adapter set next.
        favorites = MatchUtils.getSuggestions(activity, ProtectedActivity.chatCache, ProtectedActivity.user);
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
    // Same adapter mode as the crush grid.
    adapter.mode = 1;
    return adapter;
  }

  @Override
  public List<UserProfile> getUsers() {
    return ProtectedActivity.favoriteCache;
  }

  @Override
  public boolean isFullyLoaded() {
    // Always false, with an empty loadData, so nothing pages past favoriteCache.
    return false;
  }

  @Override
  public List<UserProfile> getEmptyUsers() {
    return favorites;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = super.onCreateView(inflater, container, savedInstanceState);
    filterButton.setVisibility(View.GONE);
    progressContainer.setVisibility(View.VISIBLE);
    // The grid is revealed only when loadListener runs.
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
