/*
 * Wraps the server's list of nearby users, each carrying a distance. It offers the farthest
 * distance in the list and a conversion into UserProfile objects with their photos attached. Both
 * methods iterate listUsers without modifying it, so they can be called in any order and
 * repeatedly.
 */
package br.com.welvilio.intoyou.model.response;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.server.NearbyUser;
import br.com.welvilio.intoyou.model.server.PictureServer;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class NearbyUsersResponse extends BaseResponse {
    public transient Long serialVersionUID = 1L;

    public List<NearbyUser> listUsers;

    /**
     * An empty list here lets both methods return 0 or an empty result when the server sent no
     * users.
     */
    public NearbyUsersResponse() {
        this.listUsers = new ArrayList<>();
    }

    /**
     * Running maximum seeded with 0: empty input, or only negative distances, returns 0. Distances
     * 2.0, 7.5 and 4.1 return 7.5.
     */
    public double getLargestDistance() {
        double result = 0;
        for (NearbyUser nu : listUsers) {
            if (nu.distance > result) {
                result = nu.distance;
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
            tmpUp.lat = nu.lat;
            tmpUp.lng = nu.lng;
            tmpUp.rewardFeatureBg = nu.rewardFeatureBg;
            tmpUp.statusDataServer = nu.statusDataServer;
            tmpUp.picQtde = nu.picQtde;

            // Photo ownerId is set to the converted user's id, not to the picture's own id. A
            // picture with isFacebookServer true has its url replaced by one built from its id.
            // Each listPictures must be non-null.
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
