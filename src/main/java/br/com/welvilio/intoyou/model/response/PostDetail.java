/*
 * Carries one post with its comments and the users who commented, and converts them into
 * user-model objects. getPost flattens the PostServer into a Post and fills its comments via
 * getListComments; getListCommentUser maps each comment author to a UserProfile with rebuilt
 * photos. Each call builds new objects.
 */
package br.com.welvilio.intoyou.model.response;

import java.util.ArrayList;
import java.util.List;

import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.server.CommentServer;
import br.com.welvilio.intoyou.model.server.PictureServer;
import br.com.welvilio.intoyou.model.server.PostServer;
import br.com.welvilio.intoyou.model.server.UserServer;

public class PostDetail extends BaseResponse{
	public transient Long serialVersionUID = 1L;
	
	/**
	 * May be null; getPost checks for that, getListComments does not.
	 */
	public PostServer post;
	
	public List<UserServer> listCommentUsers = new ArrayList<UserServer>(); 
	
	public List<br.com.welvilio.intoyou.model.user.UserProfile> getListCommentUser() {
		List<br.com.welvilio.intoyou.model.user.UserProfile> ret = new SafeList<br.com.welvilio.intoyou.model.user.UserProfile>();
		for (UserServer userServer : this.listCommentUsers) {
			br.com.welvilio.intoyou.model.user.UserProfile user = new br.com.welvilio.intoyou.model.user.UserProfile();
			user.id = userServer.id;
			user.gender = userServer.gender;
			user.username = userServer.username;
			user.rewardFeatureBg = userServer.rewardFeatureBg;
			user.statusDataServer = userServer.statusDataServer;
			for (PictureServer pictureServer : userServer.listPictures) {
				Photo photo = new Photo();
				photo.id = pictureServer.id;
				photo.ownerId = user.id;
				photo.primary = pictureServer.primary;
				photo.desc = pictureServer.desc;
				photo.url = pictureServer.url;
				// Facebook-flagged pictures get a 400 by 400 Graph picture address built from the
				// photo id instead of the stored url.
				if(pictureServer.isFacebookServer){
					photo.url = "https://graph.facebook.com/" + photo.id + "/picture?type=large&width=400&height=400";
				}
				user.listPictures.add(photo);
			}
			ret.add(user);
		}
		return ret;
	}
	/**
	 * Requires post to be non-null; each comment's owner id is set to the post's id, and the
	 * result is a plain ArrayList.
	 */
	public List<br.com.welvilio.intoyou.model.user.Comment> getListComments() {
		List<br.com.welvilio.intoyou.model.user.Comment> list = new ArrayList<br.com.welvilio.intoyou.model.user.Comment>();
		for (CommentServer commentServer : this.post.listComments) {
			br.com.welvilio.intoyou.model.user.Comment comment = new br.com.welvilio.intoyou.model.user.Comment();
			comment.id = commentServer.id;
			comment.ownerId = this.post.id;
			comment.date = commentServer.date;
			comment.text = commentServer.text;
			comment.userId = commentServer.userId;
			list.add(comment);
		}

		return list;
	}
	/**
	 * Returns an empty Post when post is null rather than throwing.
	 */
	public Post getPost() {
		Post p = new Post();
		if(this.post != null){
			p.id = this.post.id;
			p.userId = this.post.userId;
			p.date = this.post.date;
			p.currentLikes = this.post.currentLikes;
			
			// Needs post.picture to be non-null; its id, description and url become the Post's
			// picture fields.
			p.pictureId = this.post.picture.id;
			p.desc = this.post.picture.desc;
			p.pictureUrl = this.post.picture.url;
			if(this.post.picture.isFacebookServer){
				p.pictureUrl = "https://graph.facebook.com/" + p.pictureId + "/picture?type=large&width=400&height=400";
			}
			
			// Comments are attached only inside the null check, so the unguarded getListComments
			// is reached only with a post present.
			p.listComments = this.getListComments();
		}
		return p;
	}
	
	
}
