/*
 * Describes one picture with owner, URL, description and a primary flag.
 * UserProfile.prepareFirebase reads that flag and drops photos whose id is empty.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.model.BaseModel;
import br.com.welvilio.intoyou.util.ServerClock;

public class Photo extends BaseModel {

    public transient Long serialVersionUID = 1L;

    public String id = "";
    public String ownerId = "";
    public boolean primary = false;
    public long date = 0;
    public String desc = "";
    public String url = "";
    public boolean isFacebookServer = false;
    public int type = 0;

    public Photo() {
    }

    public Photo(String id, String desc, String url) {
        this.id = id;
        this.desc = desc;
        this.url = url;
        this.date = ServerClock.now();
    }

    /**
     * Same scheme as Comment ids: a random number padded to eight digits after userId, so 57 gives
     * userId + "00000057".
     */
    public static String generateId(String userId) {

        String key = String.valueOf((int) Math.floor(Math.random() * 100000000));

        while (key.length() < 8)
            key = "0" + key;

        return userId + key;
    }
}
