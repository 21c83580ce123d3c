/*
 * A comment by userId on the item ownerId, given a generated id and a date when it is built with
 * text.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.model.BaseModel;
import br.com.welvilio.intoyou.util.ServerClock;

public class Comment extends BaseModel {

    public String id = "";
    public String ownerId = "";
    public long date = 0;
    public String text = "";
    public String userId = "";
    public int abuseCount;

    public Comment() {
    }

    public Comment(String ownerId, String userId, String text) {
        this.ownerId = ownerId;
        this.text = text;
        this.userId = userId;
        this.id = generateId();
        this.date = ServerClock.now();
    }

    /**
     * Pads a random value below 100,000,000 to eight digits and puts userId in front, so 4321 for
     * user "u1" gives "u100004321". userId must be assigned first, as the constructor does.
     */
    private String generateId() {

        String key = String.valueOf((int) Math.floor(Math.random() * 100000000));

        while (key.length() < 8)
            key = "0" + key;

        return userId + key;
    }

}
