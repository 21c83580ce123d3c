/*
 * Data holder for a post that ties one PictureServer and a list of CommentServer to a user.
 */
package br.com.welvilio.intoyou.model.server;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PostServer {
    public transient Long serialVersionUID = 1L;
    /**
     * Unlike the other ids in these models, this one starts as null instead of an empty string.
     */
    public String id = null;
    public String userId = "";
    public long date = 0;
    public PictureServer picture;

    public List<CommentServer> listComments = new ArrayList<>();

    public int currentLikes;

    public PostServer() {
    }

}
