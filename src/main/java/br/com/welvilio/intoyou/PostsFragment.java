/*
 * Lists the current user's own posts from ProtectedActivity.user.listPosts, newest first, in a
 * PostAdapter over the posts list. Loading happens locally: refreshContent calls startLoad, which
 * runs loadCallback at once to hide the progress view and rebuild posts. There is no repository,
 * and hasNoMore always returns true, so the base class has nothing further to page in.
 * updateEmptyState merges postCache into the same list. loadCallback is assigned in onCreateView,
 * so startLoad depends on the view existing first.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.network.task.ApiTask;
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

public class PostsFragment extends PostListFragment {

    /**
     * The adapter holds this same object, so it is changed in place through clear, removeAll and
     * addAll.
     */
    public SafeList<Post> posts = new SafeList<>();
    private Action loadCallback;

    public static PostsFragment newInstance(Bundle args) {

        PostsFragment fragment = new PostsFragment();
        fragment.setArguments(args == null ? new Bundle() : args);

        return fragment;
    }

    /**
     * Only null posts are filtered out; every other post counts as valid.
     */
    private boolean isValidPost(Post post){

        if(post == null)
            return false;

        return true;
    }

    @Override
    public void refreshContent() {

        startLoad();
        super.refreshContent();
    }

    public void reloadProfilePosts() {

        // Cleared even when no user is set. In that case posts stays empty and the empty-state
        // views are left as they were.
        posts.clear();

        if (ProtectedActivity.user != null) {

            for (Post post : ProtectedActivity.user.listPosts){

                if(isValidPost(post))
                    posts.add(post);
            }

            // Newest first
            Collections.sort(posts, new Comparator<Post>() {
                // Larger date first: dates 2 and 8 give 8 then 2. Equal dates keep their list
                // order because the sort is stable.
                @Override
                public int compare(Post e1, Post e2) {

                    if (e1.date == e2.date)
                        return 0;
                    return e1.date > e2.date ? -1 : 1;
                }
            });

            // The empty state depends on the raw listPosts, not on the filtered posts list.
            if(ProtectedActivity.user.listPosts.isEmpty()) {

                emptyContainer.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.profile_list_empty));
            }
            else {

                emptyContainer.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    public void startLoad() {

        // Runs synchronously; nothing is fetched.
        loadCallback.call();
    }

    @Override
    public ApiTask getRepository() {
        // There is no remote source, and hasNoMore returns true, so paging never asks for more.
        return null;
    }

    public SafeList<Post> getPosts() {
        return posts;
    }

    @Override
    public boolean hasNoMore() {
        return true;
    }

    @Override
    public PostAdapter createAdapter() {

        // Built over getPosts(), the same list that reloadProfilePosts and updateEmptyState
        // modify.
        PostAdapter postAdapter = new PostAdapter(activity, getPosts(), true);

        return postAdapter;
    }

    /**
     * Merges postCache into posts. removeAll then addAll moves matching posts to the end
     * in newest-first order, while posts not in the cache stay ahead of them.
     */
    @Override
    public void updateEmptyState() {

        SafeList<Post> updatedFeed = new SafeList<>();

        for (Post post : FirebaseBaseActivity.postCache) {

            // When loggedIn and a user is set, a cached post is kept only if posts has no entry
            // with its id or if it belongs to the user.
            if(FirebaseBaseActivity.loggedIn && ProtectedActivity.user != null){

                // For example, a cached post already in posts and owned by someone else is
                // skipped. One owned by the user is always added.
                if(ListFinder.findPostById(posts, post.id) == null || post.userId.equals(ProtectedActivity.user.id)) {
                    if (isValidPost(post))
                        updatedFeed.add(post);
                }
            }
            else{

                if(isValidPost(post))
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

        // removeAll relies on Post equality. For example, posts [A,B,C] with updated [C,A] becomes
        // [B] and then [B,C,A].
        posts.removeAll(updatedFeed);
        posts.addAll(updatedFeed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Shown until loadCallback hides it.
        progressContainer.setVisibility(View.VISIBLE);

        loadCallback = new Action() {
            @Override
            public void call() {

                // The spinner is hidden before the rebuild, so it goes away even when no user is
                // set.
                progressContainer.setVisibility(View.GONE);
                reloadProfilePosts();
            }
        };

        return root;
    }
}
