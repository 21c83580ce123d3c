/*
 * Records one user activity event, such as a profile check, a like, a post like or comment, or a
 * sent message. It keeps the ids involved, a type code and a read flag, and getText turns the type
 * into localized text. The type constants are static, so neither Gson nor Java serialization
 * writes them.
 */
package br.com.welvilio.intoyou.model.user;

import android.content.Context;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.BaseModel;
import br.com.welvilio.intoyou.util.ServerClock;

public class Activity2 extends BaseModel {

    public static final transient int TYPE_PROFILE_CHECK = 0;
    public static final transient int TYPE_PROFILE_LIKE_LOVE = 1;
    public static final transient int TYPE_PROFILE_LIKE_FAVORITE = 2;
    public static final transient int TYPE_POST_LIKE = 3;
    public static final transient int TYPE_POST_COMMENT = 4;
    public static final transient int TYPE_MSG_SEND = 5;

    /**
     * Transient, so neither JSON nor Java serialization stores this field.
     */
    public transient Long serialVersionUID = 1L;

    public String id = "";
    public String userId = "";
    public String userIdItem = "";
    public String agentId = "";
    public long date = 0;
    public int type = 0;
    public boolean read = false;

    public Activity2() {
    }

    /**
     * read stays false, and date is set from ServerClock.now() when the event is built.
     */
    public Activity2(String id, String userId, String userIdItem, String agentId, int type) {
        this.id = id;
        this.userId = userId;
        this.userIdItem = userIdItem;
        this.agentId = agentId;
        this.type = type;
        this.date = ServerClock.now();
    }

    /**
     * Maps types 0 to 5 to their string resources. Any other type returns an empty string, so type
     * 6 gives "".
     */
    public String getText(Context context) {

        String s = "";

        switch (this.type) {

            case TYPE_PROFILE_CHECK:
                s = context.getString(R.string.recentactivity_profile_check);
                break;

            case TYPE_PROFILE_LIKE_LOVE:
                s = context.getString(R.string.recentactivity_profile_like_love);
                break;

            case TYPE_PROFILE_LIKE_FAVORITE:
                s = context.getString(R.string.recentactivity_profile_like_favorite);
                break;

            case TYPE_POST_LIKE:
                s = context.getString(R.string.recentactivity_post_like);
                break;

            case TYPE_POST_COMMENT:
                s = context.getString(R.string.recentactivity_post_comment);
                break;

            case TYPE_MSG_SEND:
                s = context.getString(R.string.recentactivity_sent_message);
                break;
        }

        return s;
    }
}
