/*
 * Summarizes a profile: the descriptive fields are transient, so only the short i and s values are
 * serialized. The UserProfile constructor copies id, gender, age, location, passions, country code
 * and lastUpdate. region, i and s keep their defaults.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.model.BaseModel;

public class ProfileSummary extends BaseModel {

    public static final int REG_USER = 0;
    public static final int NEW_USER = 1;

    public transient Long serialVersionUID = 1L;

    public transient String id = "";
    public transient int gender = 1;        /*gender*/
    public transient int age = 25;        /*age*/
    public transient double lat = -80.00000;            /* user latitude */
    public transient double lng = -179.00000;            /* user longitude */
    public transient String passions = "";
    public transient String countryCode = "";
    public transient String region = "";
    public transient long lastUpdate = 0;

    /* Short names are the serialized keys */
    public int i;
    public int s;

    public ProfileSummary() {
    }

    public ProfileSummary(UserProfile prof) {
        this.id = prof.id;
        this.gender = prof.gender;
        this.age = prof.age;
        this.lat = prof.lat;
        this.lng = prof.lng;
        this.passions = prof.passions;
        this.countryCode = prof.countryCode;
        this.lastUpdate = prof.lastUpdate;
    }

    /**
     * The copy constructor leaves lastUpdate at 0, and region, i and s at their defaults.
     */
    public ProfileSummary(ProfileSummary summary) {
        this.id = summary.id;
        this.gender = summary.gender;
        this.age = summary.age;
        this.lat = summary.lat;
        this.lng = summary.lng;
        this.passions = summary.passions;
        this.countryCode = summary.countryCode;
    }
}
