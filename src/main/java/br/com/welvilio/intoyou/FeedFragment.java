/*
 * Builds the home feed from the shared post cache, leaving out the signed-in user's own posts and
 * ordering the rest newest first in feedPosts, which a PostAdapter displays. refreshContent calls
 * loadFeed, which either runs loadCallback straight away on the cache or passes it to the base
 * class's loadMore. loadCallback rebuilds and sorts the list and then notifies the adapter. A
 * TimestampRequest then runs, and on completion updateEmptyState merges the cache into feedPosts
 * again. loadCallback is only created in onCreateView, so refreshContent and loadFeed depend on
 * the view having been built first.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.network.Task.Callback;
import br.com.welvilio.intoyou.network.task.ApiTask;
import br.com.welvilio.intoyou.network.task.TimestampRequest;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.PostListFragment;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.view.adapter.PostAdapter;

import java.util.Collections;
import java.util.Comparator;

/**
 * Feed of posts from ProtectedActivity.postCache, newest first, merged again after each
 * timestamp request.
 */
public class FeedFragment extends PostListFragment {

    /**
     * The adapter is built over this same object, so sortFeed and updateEmptyState change it in
     * place instead of replacing it.
     */
    public SafeList<Post> feedPosts = new SafeList<>();
    /**
     * Null until onCreateView runs. loadFeed calls it or hands it to loadMore.
     */
    private Action loadCallback;

    public static FeedFragment newInstance(Bundle args) {

        FeedFragment fragment = new FeedFragment();
        // A null argument becomes an empty Bundle, so fragments made here always carry arguments.
        fragment.setArguments(args == null ? new Bundle() : args);

        return fragment;
    }

    /**
     * The user's own posts are hidden only when loggedIn is set and a user exists. Otherwise
     * every non-null post is visible.
     */
    private boolean isVisiblePost(Post post){

        if(post == null)
            return false;

        // Short-circuit order matters: post.userId is read only when loggedIn is true and a user
        // is set.
        return !FirebaseBaseActivity.loggedIn || ProtectedActivity.user == null || !post.userId.equals(ProtectedActivity.user.id);
    }

    @Override
    public void refreshContent() {

        // The feed is reloaded before the base refresh. The timestamp request below then triggers
        // the cache merge.
        loadFeed();
        super.refreshContent();

        TimestampRequest timestampRequest = new TimestampRequest(activity);
        timestampRequest.run(new Callback() {
            @Override
            public void onComplete() {
                // This only merges the cache into feedPosts; it does not notify the adapter
                // itself.
                updateEmptyState();
            }
        });
    }

    public void loadFeed() {

        // With 30 or more cached posts the feed is built from the cache at once. With 29, for
        // example, loadMore runs first and receives the same callback.
        if(!ProtectedActivity.postCache.isEmpty() && ProtectedActivity.postCache.size() >= 30)
            loadCallback.call();
        else
            loadMore(loadCallback);
    }

    public void sortFeed() {

        // Cleared first, so repeated calls rebuild the list and never duplicate posts.
        feedPosts.clear();

        for (Post post : ProtectedActivity.postCache) {

            if(isVisiblePost(post))
                feedPosts.add(post);
        }

        // Larger date sorts first: dates 5 and 9 give 9 then 5. Collections.sort is stable, so
        // posts with equal dates keep their cache order.
        Collections.sort(feedPosts, new Comparator<Post>() {
            @Override
            public int compare(Post e1, Post e2) {

                if (e1.date == e2.date)
                    return 0;

                return e1.date > e2.date ? -1 : 1;
            }
        });
    }

    @Override
    public ApiTask getRepository() {
        // Each call builds a new request bound to the host activity.
        return new TimestampRequest(activity);
    }

    public SafeList<Post> getFeedPosts() {
        return feedPosts;
    }

    @Override
    public boolean hasNoMore() {
        // Paging stops once the shared dataLoaded flag is set.
        return ProtectedActivity.dataLoaded;
    }

    @Override
    public PostAdapter createAdapter() {

        PostAdapter postAdapter = new PostAdapter(activity, getFeedPosts(), true);

        return postAdapter;
    }

    /**
     * removeAll then addAll moves cached posts to the front of feedPosts in newest-first order,
     * before posts not in the cache.
     */
    @Override
    public void updateEmptyState() {

        // Collects the cache entries to merge before feedPosts is touched.
        SafeList<Post> updatedFeed = new SafeList<>();

        for (Post post : FirebaseBaseActivity.postCache) {

            // When loggedIn and a user is set, a cached post is kept only if feedPosts has no
            // entry with its id or if it belongs to the user.
            if(FirebaseBaseActivity.loggedIn && ProtectedActivity.user != null){

                // For example, if post P already sits in feedPosts and belongs to someone else, it
                // is skipped. If it belongs to the user, isVisiblePost then rejects it.
                if(ListFinder.findPostById(feedPosts, post.id) == null || post.userId.equals(ProtectedActivity.user.id)) {
                    if (isVisiblePost(post))
                        updatedFeed.add(post);
                }
            }
            else{

                if(isVisiblePost(post))
                    updatedFeed.add(post);
            }
        }

        Collections.sort(updatedFeed, new Comparator<Post>() {
            @Override
            public int compare(Post e1, Post e2) {

                if (e1.date == e2.date)
                    return 0;

                return e1.date > e2.date ? -1 : 1;
            }
        });

        // removeAll relies on Post equality. For example, feed [A,B,C] with updated [C,A] becomes
        // [B] and then [C,A,B].
        feedPosts.removeAll(updatedFeed);
        feedPosts.addAll(0, updatedFeed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The spinner stays visible until loadCallback runs.
        progressContainer.setVisibility(View.VISIBLE);

        loadCallback = new Action() {
            @Override
            public void call() {

                // The spinner is hidden first, then the list is rebuilt and the adapter is told
                // everything may have changed.
                progressContainer.setVisibility(View.GONE);
                sortFeed();
                adapter.notifyDataSetChanged();
            }
        };

        return root;
    }
}
