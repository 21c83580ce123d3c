/*
 * Lists nearby users, starting from a copy of the shared nearby cache and appending unseen entries
 * after each distance request. refreshContent first decides whether any location is known; without
 * one it shows an empty state whose button asks for location permission or opens sign-in. users is
 * the list the grid reads, and seenIds records every id added so later requests append only new
 * profiles. refreshUsers redraws through the base refresh without repeating the location check.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.UserListFragment;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.DistanceRequest;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.adapter.UserGridAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyFragment extends UserListFragment {

  private Action locationListener;
  /**
   * The grid's own list; it grows by appending and is never cleared once filled.
   */
  private List<UserProfile> users = new SafeList<>();
  /**
   * Used as a set keyed by profile id to skip profiles already in users.
   */
  private Map<String, String> seenIds = new HashMap<>();

  public static NearbyFragment newInstance(Bundle extras) {
    NearbyFragment f = new NearbyFragment();
    if (extras == null) extras = new Bundle();
    f.setArguments(extras);
    return f;
  }

  @Override
  public void refreshContent() {
    double locationLat = Prefs.getDouble(activity, "prefLocationLat", 0);
    double locationLng = Prefs.getDouble(activity, "prefLocationLng", 0);
    // The logged-in user's coordinates win when either is non-zero; example: lat 0, lng 12.5
    // counts as a location.
    if (ProtectedActivity.loggedIn && ProtectedActivity.user != null && (ProtectedActivity.user.lat != 0 || ProtectedActivity.user.lng != 0)) {
      locationLat = ProtectedActivity.user.lat;
      locationLng = ProtectedActivity.user.lng;
    }
    // Both zero means no location from either source, so the share-location prompt is shown.
    if (locationLat == 0 && locationLng == 0) {
      emptyContainer.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.VISIBLE);
      emptyButton.setVisibility(View.VISIBLE);
      filterButton.setVisibility(View.GONE);
      emptyText.setText(getString(R.string.profile_no_location_close_to_you));
      emptyButton.setText(getString(R.string.profile_location_share));
    } else {
      loadCachedUsers();
    }
    // Runs in both branches, so the base refresh happens even when no location is known.
    super.refreshContent();
  }

  public void loadCachedUsers() {
    // Copies the cache only while the list is empty, so later cache changes reach the grid only
    // through addNewUsers.
    if (users.size() == 0) {
      users.clear();
      users.addAll(ProtectedActivity.nearbyCache);
      for (UserProfile user : users) {
        seenIds.put(user.id, user.id);
      }
    }
  }

  /**
   * Skips the location check and cache copy of this class's refreshContent.
   */
  public void refreshUsers() {
    super.refreshContent();
  }

  @Override
  public void loadData() {
    DistanceRequest request = new DistanceRequest(activity);
    request.run(new Task.Callback() {
      @Override
      public void onComplete() {
        addNewUsers();
        refreshUsers();
        // Cleared after the new users are merged and the grid redrawn.
        loading = false;
      }
    });
  }

  @Override
  public UserGridAdapter createAdapter() {
    UserGridAdapter adapter = new UserGridAdapter(this);
    adapter.mode = 0;
    return adapter;
  }

  @Override
  public List<UserProfile> getUsers() {
    return users;
  }

  @Override
  public boolean isFullyLoaded() {
    return false;
  }

  public void addNewUsers() {
    for (UserProfile user : ProtectedActivity.nearbyCache) {
      // Example: with ids a and b already seen and the cache holding b and c, only c is appended.
      if (!seenIds.containsKey(user.id)) {
        users.add(user);
        seenIds.put(user.id, user.id);
      }
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (view.equals(emptyButton)) {
      if (ProtectedActivity.loggedIn) {
        // Permission result leads to locationListener, which hides the empty state and loads the
        // list.
        runWithPermissionCheck(false, locationListener);
      } else {
        AnalyticsHelper.logEvent(activity, "user_create_conversion");
        activity.startActivityWithOrigin(SignInActivity.class, null);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = super.onCreateView(inflater, container, savedInstanceState);
    locationListener = new Action() {
      @Override
      public void call() {
        emptyContainer.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.VISIBLE);
        loadCachedUsers();
        refreshUsers();
        // Reads ProtectedActivity.user directly, so a user must be set when this runs; a zero
        // location still shows an error.
        if (ProtectedActivity.user.lat == 0 && ProtectedActivity.user.lng == 0)
          showLocationError();
      }
    };
    return layout;
  }
}
