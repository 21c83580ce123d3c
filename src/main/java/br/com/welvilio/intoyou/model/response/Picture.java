/*
 * Picture payload pairing a photo's data with a file, post id and user id, stamped with the server
 * clock time when built from a Photo.
 */
package br.com.welvilio.intoyou.model.response;

import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.util.ServerClock;

public class Picture extends BaseResponse {
	public transient Long serialVersionUID = 1L;
	/**
	 * postId starts null, unlike the other strings, which start empty.
	 */
	public String postId = null, userId = "",
			file = "", id = "",
			desc = "", url = "";
	public long date = 0L;
	public boolean primary = false, isFacebookServer = false;

	public Picture() {

	}

	public Picture(Photo p, String file, String postId, String userId) {
		this.postId = postId;
		this.userId = userId;
		this.date = ServerClock.now();
		this.file = file;
		this.id = p.id;
		this.primary = p.primary;
		this.desc = p.desc;
		this.url = p.url;
		this.isFacebookServer = p.isFacebookServer;
	}

}
