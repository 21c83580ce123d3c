/*
 * Lists recently active users, seeded from a copy of the shared recent-user cache and growing as
 * each timed request adds profiles not yet shown. seenIds keys every id already in users. After
 * loading, the adapter is notified directly instead of running a full refresh.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.UserListFragment;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.TimedRequest;
import br.com.welvilio.intoyou.view.adapter.UserGridAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentUsersFragment extends UserListFragment {

  private List<UserProfile> users = new SafeList<>();
  /**
   * Used as a set of shown profile ids; the stored value repeats the key.
   */
  private Map<String, String> seenIds = new HashMap<>();

  public static RecentUsersFragment newInstance(Bundle extras) {
    RecentUsersFragment f = new RecentUsersFragment();
    if (extras == null) extras = new Bundle();
    f.setArguments(extras);
    return f;
  }

  @Override
  public void refreshContent() {
    loadCachedUsers();
    super.refreshContent();
  }

  public void loadCachedUsers() {
    // Copies recentUserCache only while users is empty; after that, new entries arrive only through
    // addNewUsers. Repeated ids inside this first copy are all kept.
    if (users.size() == 0) {
      users.clear();
      users.addAll(ProtectedActivity.recentUserCache);
      for (UserProfile user : users) {
        seenIds.put(user.id, user.id);
      }
    }
  }

  public void addNewUsers() {
    // Appends only profiles whose id is not yet in seenIds, so repeated requests never duplicate a
    // shown user.
    for (UserProfile user : ProtectedActivity.recentUserCache) {
      if (!seenIds.containsKey(user.id)) {
        users.add(user);
        seenIds.put(user.id, user.id);
      }
    }
  }

  @Override
  public void loadData() {
    TimedRequest request = new TimedRequest(activity);
    request.run(new Task.Callback() {
      @Override
      public void onComplete() {
        addNewUsers();
        // Redraws only the adapter rather than calling refreshContent again.
        adapter.notifyDataSetChanged();
        loading = false;
      }
    });
  }

  @Override
  public UserGridAdapter createAdapter() {
    UserGridAdapter adapter = new UserGridAdapter(this);
    adapter.mode = 1;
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
}
