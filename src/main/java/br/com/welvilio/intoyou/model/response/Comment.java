/*
 * Response copy of a comment; the converting constructor takes id, owner id, text, author id and
 * date from the user-model Comment.
 */
package br.com.welvilio.intoyou.model.response;

public class Comment extends BaseResponse {
	public String id = "", ownerId = "",
			text = "", userId = "";
	public long date = 0;

	public Comment() {
	}

	public Comment(br.com.welvilio.intoyou.model.user.Comment comment) {
		this.ownerId = comment.ownerId;
		this.text = comment.text;
		this.userId = comment.userId;
		this.id = comment.id;
		this.date = comment.date;
	}

}
