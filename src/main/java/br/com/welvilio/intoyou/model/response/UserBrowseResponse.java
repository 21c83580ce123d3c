/*
 * Holds the users of a browse response and converts each NearbyUser into a user-model UserProfile,
 * copying identity, location, last update, reward background, status data and picture count, and
 * rebuilding each picture as a Photo owned by that user.
 */
package br.com.welvilio.intoyou.model.response;

import java.util.ArrayList;
import java.util.List;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.server.NearbyUser;
import br.com.welvilio.intoyou.model.server.PictureServer;

public class UserBrowseResponse extends BaseResponse {
	public transient Long serialVersionUID = 1L;
	public List<NearbyUser> listUsers = new ArrayList<NearbyUser>();

	/**
	 * Returns a new SafeList on each call, in the same order as listUsers; an empty listUsers
	 * gives an empty list.
	 */
	public List<br.com.welvilio.intoyou.model.user.UserProfile> getListUsers() {
		List<br.com.welvilio.intoyou.model.user.UserProfile> ret = new SafeList<br.com.welvilio.intoyou.model.user.UserProfile>();
		for (NearbyUser userServer : this.listUsers) {
			br.com.welvilio.intoyou.model.user.UserProfile user = new br.com.welvilio.intoyou.model.user.UserProfile();
			user.id = userServer.id;
			user.age = userServer.age;
			user.countryCode = userServer.countryCode;
			user.gender = userServer.gender;
			user.username = userServer.username;
			user.lastUpdate = userServer.lastUpdate;
			user.lat = userServer.lat;
			user.lng = userServer.lng;
			user.rewardFeatureBg = userServer.rewardFeatureBg;
			user.statusDataServer = userServer.statusDataServer;
			user.picQtde = userServer.picQtde;
			for (PictureServer pictureServer : userServer.listPictures) {
				Photo photo = new Photo();
				photo.id = pictureServer.id;
				photo.ownerId = user.id;
				photo.primary = pictureServer.primary;
				photo.desc = pictureServer.desc;
				photo.url = pictureServer.url;
				// For Facebook-flagged pictures the stored url is replaced by one built from the
				// photo id, e.g. id 42 gives a Graph picture address for 42 with type large at 400
				// by 400.
				if (pictureServer.isFacebookServer) {
					photo.url = "https://graph.facebook.com/" + photo.id
							+ "/picture?type=large&width=400&height=400";
				}
				user.listPictures.add(photo);
			}
			ret.add(user);
		}
		return ret;
	}
}
