/*
 * Holds a response's recent activity entries and the users they involve, and converts both into
 * user-model objects on demand. getListRecentActivities maps each ActivityEntry to a fresh
 * Activity2 in list order, while getListUsers maps each UserServer to a UserProfile whose pictures
 * are rebuilt as Photo objects. Both getters build new lists and objects on every call, so edits
 * to what they return do not flow back into these fields.
 */
package br.com.welvilio.intoyou.model.response;

import java.util.ArrayList;
import java.util.List;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.server.PictureServer;
import br.com.welvilio.intoyou.model.server.UserServer;

public class ActivityResponse extends BaseResponse {
	public transient Long serialVersionUID = 1L;

	public List<ActivityEntry> listRecentActivity = new ArrayList<ActivityEntry>();

	public List<UserServer> listUsers = new ArrayList<UserServer>();

	/**
	 * Flat record mirroring the activity fields; its strings default to empty rather than null.
	 */
	class ActivityEntry {
		public String id = "", userId = "",
				userIdItem = "",
				agentId = "";
		public long date = 0L;
		public int type = 0;
		public boolean read = false;
	}

	public List<br.com.welvilio.intoyou.model.user.Activity2> getListRecentActivities() {
		List<br.com.welvilio.intoyou.model.user.Activity2> list = new SafeList<br.com.welvilio.intoyou.model.user.Activity2>();
		for (ActivityEntry ae : this.listRecentActivity) {
			br.com.welvilio.intoyou.model.user.Activity2 a = new br.com.welvilio.intoyou.model.user.Activity2();
			a.id = ae.id;
			a.userId = ae.userId;
			a.userIdItem = ae.userIdItem;
			a.agentId = ae.agentId;
			a.date = ae.date;
			a.type = ae.type;
			a.read = ae.read;
			list.add(a);
		}
		return list;
	}

	public List<br.com.welvilio.intoyou.model.user.UserProfile> getListUsers() {
		List<br.com.welvilio.intoyou.model.user.UserProfile> ret = new SafeList<br.com.welvilio.intoyou.model.user.UserProfile>();
		for (UserServer userServer : this.listUsers) {
			br.com.welvilio.intoyou.model.user.UserProfile user = new br.com.welvilio.intoyou.model.user.UserProfile();
			user.id = userServer.id;
			user.gender = userServer.gender;
			user.username = userServer.username;
			user.statusDataServer = userServer.statusDataServer;
			for (PictureServer pictureServer : userServer.listPictures) {
				Photo photo = new Photo();
				photo.id = pictureServer.id;
				// Photos take their owner id from the converted user, not from the picture record.
				photo.ownerId = user.id;
				photo.primary = pictureServer.primary;
				photo.desc = pictureServer.desc;
				photo.url = pictureServer.url;
				// A picture flagged as Facebook-hosted has its stored url replaced by a Graph
				// picture address built from the photo id, e.g. id 123 gives an address for 123
				// with type large at 400 by 400.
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
