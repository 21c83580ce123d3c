/*
 * Holds one user's full profile as received from the server, with their posts and the users who
 * commented on them. getUser copies every scalar field into a UserProfile. It attaches the posts
 * from getListPosts, which in turn attaches each post's comments through getListComments. It also
 * derives one Photo per post picture. getListCommentUser separately converts the commenting users
 * into lightweight profiles. None of the methods modify the response's own lists.
 */
package br.com.welvilio.intoyou.model.response;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.server.CommentServer;
import br.com.welvilio.intoyou.model.server.PictureServer;
import br.com.welvilio.intoyou.model.server.PostServer;
import br.com.welvilio.intoyou.model.server.UserServer;
import br.com.welvilio.intoyou.model.user.Comment;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class UserProfileResponse extends BaseResponse {
    public transient Long serialVersionUID = 1L;

    public String id;
    public int age;
    public int ageRangeMinHerHim;
    public int ageRangeMaxHerHim;
    public int bodyType;
    public String bodyTypeHerHim;
    public String countryCode;
    public String countryName;
    public int eye;
    public String eyeHerHim;
    public int gender;
    public int genderHerHim;
    public String greetings;
    public int hair;
    public String hairHerHim;
    public int height;
    public int heightRangeMinHerHim;
    public int heightRangeMaxHerHim;
    public long lastUpdate;
    public double lat;
    public double lng;
    public String locality;
    public String passions;
    public String region;
    public String shortDescription;
    public int skin;
    public String skinHerHim;
    public int status;
    public String username;
    public String whatsapp;
    public long rewardFeatureBg;
    public int currentLikesLove;
    public int currentLikesHot;
    public int statusDataServer;
    public List<PostServer> listPosts;
    public List<UserServer> listCommentUsers;

    /**
     * Every field starts with a default, and any field a caller or parser never sets keeps it. For
     * example, age and gender stay -1, and the height range stays 150 to 210.
     */
    public UserProfileResponse() {
        this.id = "";
        this.age = -1;
        this.ageRangeMinHerHim = 18;
        this.ageRangeMaxHerHim = 60;
        this.bodyType = 1;
        this.bodyTypeHerHim = "";
        this.countryCode = "";
        this.countryName = "";
        this.eye = 0;
        this.eyeHerHim = "";
        this.gender = -1;
        this.genderHerHim = -1;
        this.greetings = "";
        this.hair = 0;
        this.hairHerHim = "";
        this.height = 175;
        this.heightRangeMinHerHim = 150;
        this.heightRangeMaxHerHim = 210;
        this.lastUpdate = 0L;
        this.lat = 0d;
        this.lng = 0d;
        this.locality = "";
        this.passions = "";
        this.region = "";
        this.shortDescription = "";
        this.skin = 6;
        this.skinHerHim = "";
        this.status = 1;
        this.username = "";
        this.whatsapp = "";
        this.rewardFeatureBg = 0L;
        this.currentLikesLove = 0;
        this.currentLikesHot = 0;
        this.statusDataServer = 0;
        // Non-null empty lists let getListPosts, getUser and getListCommentUser loop zero times
        // when no posts or commenters are present.
        this.listPosts = new ArrayList<>();
        this.listCommentUsers = new ArrayList<>();
    }

    /**
     * Builds a sparse UserProfile for each commenting user, with pictures rebuilt as Photo objects
     * owned by that user.
     */
    public List<UserProfile> getListCommentUser() {
        List<UserProfile> result = new SafeList<>();
        UserProfile temp;
        Photo photo;
        // Only id, gender, username and statusDataServer are copied, so other profile fields
        // remain at UserProfile's own values.
        for (UserServer us : listCommentUsers) {
            temp = new UserProfile();
            temp.id = us.id;
            temp.gender = us.gender;
            temp.username = us.username;
            temp.statusDataServer = us.statusDataServer;
            
            for (PictureServer ps : us.listPictures) {
                photo = new Photo();
                photo.id = ps.id;
                photo.ownerId = temp.id;
                photo.primary = ps.primary;
                photo.desc = ps.desc;
                photo.url = ps.url;

                // Pictures flagged isFacebookServer get a url built from the photo id instead of
                // the stored one.
                if (ps.isFacebookServer) {
                    photo.url = "https://graph.facebook.com/" + photo.id + "/picture?type=large&width=400&height=400";
                }
                temp.listPictures.add(photo);
            }
            
            result.add(temp);
        }
        return result;
    }

    /**
     * Converts the comments of a single post. ps and its listComments must be non-null.
     */
    public List<Comment> getListComments(PostServer ps) {
        List<Comment> result = new ArrayList<>();
        Comment temp;
        for (CommentServer cs : ps.listComments) {
            temp = new Comment();
            temp.id = cs.id;
            // ownerId links each comment to its post's id, not to the commenting user, who is
            // carried in userId.
            temp.ownerId = ps.id;
            temp.date = cs.date;
            temp.text = cs.text;
            temp.userId = cs.userId;
            
            result.add(temp);
        }
        return result;
    }

    /**
     * Converts posts in list order. Each post's picture must be non-null, since its id, desc and
     * url are read directly.
     */
    public List<Post> getListPosts() {
        List<Post> result = new ArrayList<>();
        Post temp;
        for (PostServer ps : listPosts) {
            temp = new Post();
            temp.id = ps.id;
            temp.userId = ps.userId;
            temp.date = ps.date;
            temp.currentLikes = ps.currentLikes;
            temp.pictureId = ps.picture.id;
            temp.desc = ps.picture.desc;
            temp.pictureUrl = ps.picture.url;

            if (ps.picture.isFacebookServer) {
                temp.pictureUrl = "https://graph.facebook.com/" + temp.pictureId + "/picture?type=large&width=400&height=400";
            }
            // Comments are attached per post here, so callers of getUser receive posts already
            // populated with their comments.
            temp.listComments = getListComments(ps);
            
            result.add(temp);
        }
        return result;
    }

    /**
     * Assembles the full profile: the scalar fields are copied one by one, then posts and photos
     * are derived from listPosts.
     */
    public UserProfile getUser() {
        UserProfile up = new UserProfile();
        up.id = this.id;
        up.age = this.age;
        up.ageRangeMinHerHim = this.ageRangeMinHerHim;
        up.ageRangeMaxHerHim = this.ageRangeMaxHerHim;
        up.bodyType = this.bodyType;
        up.bodyTypeHerHim = this.bodyTypeHerHim;
        up.countryCode = this.countryCode;
        up.countryName = this.countryName;
        up.eye = this.eye;
        up.eyeHerHim = this.eyeHerHim;
        up.gender = this.gender;
        up.genderHerHim = this.genderHerHim;
        up.greetings = this.greetings;
        up.hair = this.hair;
        up.hairHerHim = this.hairHerHim;
        up.height = this.height;
        up.heightRangeMinHerHim = this.heightRangeMinHerHim;
        up.heightRangeMaxHerHim = this.heightRangeMaxHerHim;
        up.lastUpdate = this.lastUpdate;
        up.lat = this.lat;
        up.lng = this.lng;
        up.locality = this.locality;
        up.passions = this.passions;
        up.region = this.region;
        up.shortDescription = this.shortDescription;
        up.skin = this.skin;
        up.skinHerHim = this.skinHerHim;
        up.status = this.status;
        up.username = this.username;
        up.whatsapp = this.whatsapp;
        up.rewardFeatureBg = this.rewardFeatureBg;
        up.currentLikesLove = this.currentLikesLove;
        up.currentLikesHot = this.currentLikesHot;
        up.statusDataServer = this.statusDataServer;

        // listPosts is walked twice, once inside getListPosts and once below. The resulting posts
        // and pictures therefore appear in the same order, one Photo per post.
        up.listPosts = getListPosts();
        Photo photo;
        for (PostServer ps : listPosts) {
            photo = new Photo();
            photo.id = ps.picture.id;
            // Here a Photo's ownerId is the post id, and its date comes from the post. This
            // differs from the user lists, where ownerId is the user id.
            photo.ownerId = ps.id;
            photo.primary = ps.picture.primary;
            photo.date = ps.date;
            photo.desc = ps.picture.desc;
            photo.url = ps.picture.url;

            if (ps.picture.isFacebookServer) {
                photo.url = "https://graph.facebook.com/" + photo.id + "/picture?type=large&width=400&height=400";
            }
            up.listPictures.add(photo);
        }

        return up;
    }
}
