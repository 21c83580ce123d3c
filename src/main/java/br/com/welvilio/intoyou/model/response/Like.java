/*
 * Response copy of a like: id, liker id, liked item id and type, taken from the user-model Like.
 */
package br.com.welvilio.intoyou.model.response;

public class Like extends BaseResponse {
	public transient Long serialVersionUID = 1L;
	public String id = "", userId = "",
			likedId = "";
	public int type = 0;

	public Like() {
	}

	public Like(br.com.welvilio.intoyou.model.user.Like like) {
		this.id = like.id;
		this.type = like.type;
		this.userId = like.userId;
		this.likedId = like.likedId;
	}
}
