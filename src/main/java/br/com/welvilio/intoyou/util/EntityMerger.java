/*
 * Deduplicates incoming entities against the shared caches held as static lists in
 * ProtectedActivity. When an entity with the same id is already cached, the cached instance is
 * returned, so callers end up sharing one object; new entities are appended to their cache. Likes
 * and activities keep the cached copy unchanged, while posts and profiles copy incoming data into
 * it through update.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;

import java.util.List;

public class EntityMerger {

    /**
     * An already cached like wins unchanged and the incoming data is dropped. Posts are handled
     * differently: the cached one is updated.
     */
    public static Like mergeLike(Like like) {
        Like cachedLike = ListFinder.findLikeById(ProtectedActivity.likeCache, like.id);
        if (cachedLike == null) {
            ProtectedActivity.likeCache.add(like);
        } else {
            like = cachedLike;
        }
        return like;
    }

    public static Post mergePost(Post post) {
        Post cachedPost = ListFinder.findPostById(ProtectedActivity.postCache, post.id);
        if (cachedPost == null) {
            ProtectedActivity.postCache.add(post);
        } else {
            cachedPost.update(post);
            post = cachedPost;
        }
        return post;
    }

    /**
     * As with likes, an existing cached activity is returned unchanged and the incoming one is
     * dropped.
     */
    public static Activity2 mergeActivity(Activity2 activity) {
        Activity2 cachedActivity = ListFinder.findActivityById(ProtectedActivity.recentActivityCache, activity.id);
        if (cachedActivity == null) {
            ProtectedActivity.recentActivityCache.add(activity);
        } else {
            activity = cachedActivity;
        }
        return activity;
    }

    public static UserProfile mergeProfile(UserProfile profile) {
        return mergeProfileInto(profile, ProtectedActivity.chatCache);
    }

    /**
     * findProfileById also matches the logged-in ProtectedActivity.user, so a profile with the
     * user's own id is merged into that object rather than added to chats. For example, with
     * cached statusDataServer 3, an incoming 2 or 3 updates the cached profile, while an incoming
     * 4 leaves it as it was.
     */
    public static UserProfile mergeProfileInto(UserProfile profile, List<UserProfile> chats) {
        UserProfile cachedProfile = ListFinder.findProfileById(chats, ProtectedActivity.user, profile.id);
        if (cachedProfile == null) {
            chats.add(profile);
        } else {
            // the cached instance is kept; it is refreshed unless the incoming server status is higher
            if (profile.statusDataServer <= cachedProfile.statusDataServer) {
                cachedProfile.update(profile);
            }
            profile = cachedProfile;
        }
        return profile;
    }

}
