/*
 * Carries a page of feed posts and nearby users and converts them into user-model objects.
 * getListPosts turns each PostServer into a Post, filling its comments through getListComments,
 * while getListUsers turns each NearbyUser into a UserProfile with Photo objects. getLastDate
 * reports the oldest post date in the page. Every getter builds new objects on each call.
 */
package br.com.welvilio.intoyou.model.response;

import java.util.ArrayList;
import java.util.List;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.server.CommentServer;
import br.com.welvilio.intoyou.model.server.NearbyUser;
import br.com.welvilio.intoyou.model.server.PictureServer;
import br.com.welvilio.intoyou.model.server.PostServer;

public class FeedResponse extends BaseResponse {
	public transient Long serialVersionUID = 1L;

	public List<PostServer> listPosts = new ArrayList<PostServer>();
	public List<NearbyUser> listUsers = new ArrayList<NearbyUser>();

	/**
	 * Returns the smallest post date, e.g. dates 300, 100 and 200 give 100; an empty page returns
	 * Long.MAX_VALUE.
	 */
	public long getLastDate() {
		long value = Long.MAX_VALUE;
		for (PostServer p : this.listPosts) {
			if (p.date < value) {
				value = p.date;
			}
		}
		return value;
	}

	/**
	 * Each comment gets the post's id as its owner; the result is a plain ArrayList, unlike the
	 * SafeList used by the other getters.
	 */
	public List<br.com.welvilio.intoyou.model.user.Comment> getListComments(PostServer postServer) {
		List<br.com.welvilio.intoyou.model.user.Comment> list = new ArrayList<br.com.welvilio.intoyou.model.user.Comment>();
		for (CommentServer commentServer : postServer.listComments) {
			br.com.welvilio.intoyou.model.user.Comment comment = new br.com.welvilio.intoyou.model.user.Comment();
			comment.id = commentServer.id;
			comment.ownerId = postServer.id;
			comment.date = commentServer.date;
			comment.text = commentServer.text;
			comment.userId = commentServer.userId;
			list.add(comment);
		}

		return list;
	}

	public List<Post> getListPosts() {
		List<Post> ret = new SafeList<Post>();
		for (PostServer postServer : this.listPosts) {
			Post post = new Post();
			post.id = postServer.id;
			post.userId = postServer.userId;
			post.date = postServer.date;
			post.currentLikes = postServer.currentLikes;

			// Requires a non-null picture on every post; its id, description and url flatten onto
			// the Post.
			post.pictureId = postServer.picture.id;
			post.desc = postServer.picture.desc;
			post.pictureUrl = postServer.picture.url;
			// Facebook-flagged pictures replace the stored url with a Graph picture address built
			// from the picture id at 400 by 400.
			if (postServer.picture.isFacebookServer) {
				post.pictureUrl = "https://graph.facebook.com/" + post.pictureId
						+ "/picture?type=large&width=400&height=400";
			}

			post.listComments = this.getListComments(postServer);

			ret.add(post);
		}
		return ret;
	}

	public List<br.com.welvilio.intoyou.model.user.UserProfile> getListUsers() {
		List<br.com.welvilio.intoyou.model.user.UserProfile> ret = new SafeList<br.com.welvilio.intoyou.model.user.UserProfile>();
		for (NearbyUser userServer : this.listUsers) {
			br.com.welvilio.intoyou.model.user.UserProfile user = new br.com.welvilio.intoyou.model.user.UserProfile();
			user.id = userServer.id;
			user.age = userServer.age;
			user.countryCode = userServer.countryCode;
			user.gender = userServer.gender;
			user.username = userServer.username;
			user.rewardFeatureBg = userServer.rewardFeatureBg;
			user.statusDataServer = userServer.statusDataServer;
			for (PictureServer pictureServer : userServer.listPictures) {
				Photo photo = new Photo();
				photo.id = pictureServer.id;
				// Each photo's owner is the converted user's id.
				photo.ownerId = user.id;
				photo.primary = pictureServer.primary;
				photo.desc = pictureServer.desc;
				photo.url = pictureServer.url;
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
