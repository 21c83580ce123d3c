/*
 * The full user profile: identity, self description, wanted partner ranges, location, like
 * counters, and lists of photos and posts. prepareFirebase readies the photo list for upload. It
 * stamps lastUpdate, drops photos without an id, and makes sure one photo is marked primary.
 * prepareFirebaseCurrentUser runs that step and then recounts received likes from the shared like
 * cache.
 */
package br.com.welvilio.intoyou.model.user;

import android.content.Context;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.BaseModel;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.ServerClock;

import java.util.List;

public class UserProfile extends BaseModel {

    public transient Long serialVersionUID = 1L;

    public String id = "";
    public String email = "";
    public long lastUpdate = 0;
    public long joinDate = 0;
    public int status = 1;
    /**
     * A SafeList, so get with a bad index yields null instead of throwing.
     */
    public List<Photo> listPictures = new SafeList<>();
    public String greetings = "";
    public String shortDescription = "";

    public String username = "";
    public int gender  = -1;
    public int age = -1;
    public int height = 175;
    public int bodyType = 1;
    public int skin = 6;
    public int hair  = 0;
    public int eye  = 0;

    public int genderHerHim = -1;
    public int ageRangeMinHerHim = 18;
    public int ageRangeMaxHerHim = 60;
    public int heightRangeMinHerHim = 150;
    public int heightRangeMaxHerHim = 210;
    public String bodyTypeHerHim = "";
    public String skinHerHim = "";
    public String hairHerHim = "";
    public String eyeHerHim = "";

    public String whatsapp = "";
    public double lat  = 0.0;			/* user latitude */
    public double lng   = 0.0;			/* user longitude */
    public String countryCode = "";		/* country code */
    public String countryName = "";
    public String region = "";
    public String locality = "";
    public long rewardFeatureBg = 0;

    public int currentLikesLove = 0;
    public int currentLikesHot = 0;
    public String passions = "";
    public boolean isFake = false;

    public int statusDataServer = -1;

    public List<Post> listPosts = new SafeList<>();

    public int picQtde = 0;

    public UserProfile() {
    }

    public UserProfile(Context ctx, String userId, String userName) {
        super();
        // Names over 30 characters are cut to the length in R.integer.profile_length_username. A
        // 35-character name keeps that many leading characters.
        this.username = userName.length() > 30 ? userName.substring(0, ctx.getResources().getInteger(R.integer.profile_length_username)) : userName;
        this.joinDate = ServerClock.now();
        this.id = userId;
    }

    public void prepareFirebase(FirebaseBaseActivity activity) {
        this.lastUpdate = ServerClock.now();

        List<Photo> picsToRemove = new SafeList<>();

        /* Remove pics without id */
        for (Photo pic : this.listPictures) {
            if (pic.id.isEmpty())
                picsToRemove.add(pic);
        }

        // Photos are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        this.listPictures.removeAll(picsToRemove);

        // With an empty list, no photo is marked primary.
        if (this.listPictures.size() > 0) {

            boolean existPrimaryPic = false;

            /* Detect a primary pic */
            for (Photo p : this.listPictures) {
                if (p.primary) {
                    existPrimaryPic = true;
                    break;
                }
            }

            /* If no primary pic exists define the 1st as primary */
            if (!existPrimaryPic)
                this.listPictures.get(0).primary = true;
        }
    }

    /**
     * Counts likes of type 0 as love and type 1 as hot, ignoring other types, so types 0, 0, 1, 2
     * give 2 and 1. Both the liked-id filter and the counts use the static
     * FirebaseBaseActivity.user, not this instance, so they describe this object only when it is
     * that user.
     */
    public void prepareFirebaseCurrentUser(FirebaseBaseActivity activity) {
        prepareFirebase(activity);

        int currentLikesLove = 0;
        int currentLikesHot = 0;

        /* Update total likes cache */
        for (Like like : ListFinder.filterLikesByLikedId(FirebaseBaseActivity.likeCache, FirebaseBaseActivity.user.id)) {
            if (like.type == 0)
                currentLikesLove++;
            else if (like.type == 1)
                currentLikesHot++;
        }

        FirebaseBaseActivity.user.currentLikesLove = currentLikesLove;
        FirebaseBaseActivity.user.currentLikesHot = currentLikesHot;
    }
}
