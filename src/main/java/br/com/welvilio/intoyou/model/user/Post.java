/*
 * A post by userId showing pictureId, with like and abuse counters and its comments held in a
 * SafeList. The id is transient, so it is not part of the JSON or the Java-serialized form, and a
 * BaseModel.deepClone copy has it null.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.model.BaseModel;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.util.ServerClock;

import java.util.List;

public class Post extends BaseModel {

    public transient Long serialVersionUID = 1L;

    public transient String id = "";
    public String userId = "";
    public String pictureId = "";
    public String desc = "";
    public int currentLikes = 0;
    public long date = 0;
    public String pictureUrl = "";
    public int abuseCount = 0;

    public List<Comment> listComments = new SafeList<>();

    public boolean isFacebookServer = false;

    public Post() {
    }

    public Post(String userId, String pictureId) {
        this.userId = userId;
        this.pictureId = pictureId;
        this.date = ServerClock.now();
    }

}
