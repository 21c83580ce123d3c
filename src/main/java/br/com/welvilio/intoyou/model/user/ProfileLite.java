/*
 * A minimal profile record whose only serialized fields are u, copied from lastUpdate, and s, set
 * to 1 by both copying constructors. LocalCache stores it as JSON, so fromJson returns an object
 * with the default id "", gender 1 and age 25.
 */
package br.com.welvilio.intoyou.model.user;

import com.google.gson.Gson;

public class ProfileLite {

    public transient Long serialVersionUID = 1L;

    public transient String id = "";
    public transient int gender = 1;        /*gender*/
    public transient int age = 25;        /*age*/
    public long u;
    public int s;

    public ProfileLite() {
    }

    public ProfileLite(UserProfile prof) {
        this.id = prof.id;
        this.gender = prof.gender;
        this.age = prof.age;
        this.u = prof.lastUpdate;
        this.s = 1;
    }

    public ProfileLite(ProfileSummary p) {
        this.id = p.id;
        this.gender = p.gender;
        this.age = p.age;
        this.u = p.lastUpdate;
        this.s = 1;
    }

    public static ProfileLite fromJson(String json) {
        return new Gson().fromJson(json, ProfileLite.class);
    }
}
