/*
 * Linear lookups over entity lists: each find method returns the first match in list order, or
 * null when nothing matches. filterLikesByLikedId instead collects every match into a new
 * SafeList. Only findPrimaryPhoto and findProfileById accept a null list.
 */
package br.com.welvilio.intoyou.util;

import com.google.firebase.crash.FirebaseCrash;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;

import java.util.List;

public class ListFinder {

    /**
     * Matches both the liked id and the like type; likedId must not be null, since equals is
     * called on it.
     */
    public static Like findLikeByLikedId(List<Like> likes, String likedId, int likeType) {
        for (Like l : likes) {
            if (likedId.equals(l.likedId) && likeType == l.type) {
                return l;
            }
        }
        return null;
    }

    /**
     * Prefers the first photo flagged primary and falls back to the first element when none is
     * flagged, so a non-empty list never yields null; null or empty input gives null.
     */
    public static Photo findPrimaryPhoto(List<Photo> primaryCandidates) {
        if (primaryCandidates != null && primaryCandidates.size() > 0) {
            Photo primaryPhoto = primaryCandidates.get(0);
            for (Photo photo : primaryCandidates) {
                if (photo.primary) {
                    primaryPhoto = photo;
                    break;
                }
            }
            return primaryPhoto;
        }
        return null;
    }

    /**
     * Calls equals on each post's id, so every post in the list needs a non-null id; a null id
     * argument just matches nothing.
     */
    public static Post findPostById(List<Post> list, String id) {
        for (Post p : list) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Synchronized on the ListFinder class, so concurrent calls run one at a time. The list is
     * searched first, and user is returned only when no entry matches; a null chats list gives
     * null without checking user. Any exception during the scan is reported to FirebaseCrash, and
     * the method returns what it had found up to then, normally null.
     */
    public static synchronized UserProfile findProfileById(List<UserProfile> chats, UserProfile user, String id) {
        UserProfile foundUser = null;
        try {

            if (chats != null) {
                for (UserProfile u : chats) {
                    if (u != null && u.id != null && u.id.equals(id)) {
                        foundUser = u;
                        break;
                    }
                }

                if (foundUser == null) {
                    if(user != null && user.id != null && user.id.equals(id)) {
                        foundUser = user;
                    }
                }
            }

        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return foundUser;
    }

    /**
     * likeId must not be null; elements with a null id simply do not match.
     */
    public static Like findLikeById(List<Like> likes, String likeId) {
        for (Like l : likes) {
            if (likeId.equals(l.id)) {
                return l;
            }
        }
        return null;
    }

    /**
     * Returns a new SafeList even when nothing matches; every like in rootList needs a non-null
     * likedId.
     */
    public static SafeList<Like> filterLikesByLikedId(List<Like> rootList, String likedId) {
        SafeList<Like> filteredList = new SafeList<>();
        for (Like l : rootList) {
            if(l.likedId.equals(likedId)) {
                filteredList.add(l);
            }
        }
        return filteredList;
    }

    /**
     * activityId must not be null; activities with a null id simply do not match.
     */
    public static Activity2 findActivityById(List<Activity2> activities, String activityId) {
        for (Activity2 a : activities) {
            if (activityId.equals(a.id)) {
                return a;
            }
        }
        return null;
    }

}
