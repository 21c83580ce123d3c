/*
 * A like from userId on likedId with a type code. UserProfile counts type 0 as love and type 1 as
 * hot.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.model.BaseModel;

public class Like extends BaseModel {

    public transient Long serialVersionUID = 1L;

    public String id = "";
    public int type = 0;
    public String userId = "";
    public String likedId = "";

    public Like() {
    }

    public Like(String id, int type, String userId, String likedId) {
        this.id = id;
        this.type = type;
        this.userId = userId;
        this.likedId = likedId;
    }
}
