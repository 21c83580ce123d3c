/*
 * Converts a server list of users into UserProfile objects and reports the oldest lastUpdate among
 * them. getLastDate and getListUsers only read listUsers, so calling one does not affect the
 * other. Unlike the distance-based lists, the conversion copies no coordinates.
 */
package br.com.welvilio.intoyou.model.response;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.server.NearbyUser;
import br.com.welvilio.intoyou.model.server.PictureServer;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class UserListResponse2 extends BaseResponse {
    public transient Long serialVersionUID = 1L;

    public List<NearbyUser> listUsers;

    public UserListResponse2() {
        this.listUsers = new ArrayList<>();
    }

    /**
     * Running minimum seeded with Long.MAX_VALUE, so an empty list returns Long.MAX_VALUE. For
     * lastUpdate values 500, 200 and 900 the result is 200.
     */
    public long getLastDate() {
        long result = Long.MAX_VALUE;
        for (NearbyUser nu : listUsers) {
            if (nu.lastUpdate < result) {
                result = nu.lastUpdate;
            }
        }
        return result;
    }

    public List<UserProfile> getListUsers() {
        List<UserProfile> result = new SafeList<>();
        UserProfile tmpUp;
        Photo photo;
        for (NearbyUser nu : listUsers) {
            tmpUp = new UserProfile();
            tmpUp.id = nu.id;
            tmpUp.age = nu.age;
            tmpUp.countryCode = nu.countryCode;
            tmpUp.gender = nu.gender;
            tmpUp.username = nu.username;
            tmpUp.lastUpdate = nu.lastUpdate;
            // lat and lng are not copied from NearbyUser in this conversion.
            tmpUp.rewardFeatureBg = nu.rewardFeatureBg;
            tmpUp.statusDataServer = nu.statusDataServer;
            tmpUp.picQtde = nu.picQtde;

            // Each listPictures must be non-null. Every picture becomes a Photo owned by the
            // user's id. When isFacebookServer is set, the url is rebuilt from the photo id.
            for (PictureServer ps : nu.listPictures) {
                photo = new Photo();
                photo.id = ps.id;
                photo.ownerId = tmpUp.id;
                photo.primary = ps.primary;
                photo.desc = ps.desc;
                photo.url = ps.url;

                if (ps.isFacebookServer) {
                    photo.url = "https://graph.facebook.com/" + photo.id + "/picture?type=large&width=400&height=400";
                }
                tmpUp.listPictures.add(photo);
            }
            result.add(tmpUp);
        }
        return result;
    }
}
