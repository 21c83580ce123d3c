/*
 * Holds like entries from a response and converts them into user-model Like objects.
 */
package br.com.welvilio.intoyou.model.response;

import java.util.ArrayList;
import java.util.List;

import br.com.welvilio.intoyou.model.SafeList;

public class LikeListResponse extends BaseResponse{
	public transient Long serialVersionUID = 1L;
	
	public List<LikeEntry> listLikes = new ArrayList<LikeEntry>();
	
	public class LikeEntry{
		public String id = "", userId = "", likedId = "" ;  
		public int type = 0;
	}
	
	/**
	 * Builds a fresh SafeList on each call, copying id, liker, liked id and type from each entry
	 * in order; an empty listLikes yields an empty list.
	 */
	public List<br.com.welvilio.intoyou.model.user.Like> getListLikes(){
		List<br.com.welvilio.intoyou.model.user.Like> list = new SafeList<br.com.welvilio.intoyou.model.user.Like>();
		for(LikeEntry likeEntry : this.listLikes){
			br.com.welvilio.intoyou.model.user.Like like = new br.com.welvilio.intoyou.model.user.Like();
			like.id = likeEntry.id;
			like.userId = likeEntry.userId;
			like.likedId = likeEntry.likedId;
			like.type = likeEntry.type;
			list.add(like);
		}
		return list;
	}
	
}
