/*
 * Response copy of a full user profile: the user's own attributes, location and dates, plus the
 * HerHim partner-preference fields. The converting constructor fills these from the user-model
 * UserProfile, while the no-argument constructor keeps the defaults.
 */
package br.com.welvilio.intoyou.model.response;

public class UserProfile extends BaseResponse {
	public transient Long serialVersionUID = 1L;
	/**
	 * String fields start empty rather than null.
	 */
	public String id = "", countryCode = "",
			username = "", greetings = "",
			email = "", countryName = "",
			region = "", locality = "",
			passions = "",
			shortDescription = "",
			whatsapp = "", eyeHerHim = "",
			hairHerHim = "",
			skinHerHim = "",
			bodyTypeHerHim = "";
	/**
	 * Defaults until set: age and gender -1, height 175, preferred height 150 to 210, preferred
	 * age 18 to 60, status 1, bodyType 1, eye and hair 0, skin 6.
	 */
	public int age = -1, height = 175, gender = -1, genderHerHim = -1,
			status = 1, heightRangeMinHerHim = 150, heightRangeMaxHerHim = 210,
			ageRangeMinHerHim = 18, ageRangeMaxHerHim = 60, bodyType = 1,
			eye = 0, hair = 0, skin = 6;
	/**
	 * Dates default to 0 and coordinates to 0,0 until copied from a profile.
	 */
	public long joinDate = 0L, lastUpdate = 0L;
	public double lat = 0, lng = 0;

	public UserProfile() {
	}

	/**
	 * Overwrites every profile field declared here, so the defaults above survive only through the
	 * no-argument constructor; the inherited error and success fields stay at their defaults.
	 */
	public UserProfile(
			br.com.welvilio.intoyou.model.user.UserProfile userProfile) {
		this.id = userProfile.id;
		this.age = userProfile.age;
		this.ageRangeMinHerHim = userProfile.ageRangeMinHerHim;
		this.ageRangeMaxHerHim = userProfile.ageRangeMaxHerHim;
		this.bodyType = userProfile.bodyType;
		this.bodyTypeHerHim = userProfile.bodyTypeHerHim;
		this.countryCode = userProfile.countryCode;
		this.countryName = userProfile.countryName;
		this.email = userProfile.email;
		this.eye = userProfile.eye;
		this.eyeHerHim = userProfile.eyeHerHim;
		this.gender = userProfile.gender;
		this.genderHerHim = userProfile.genderHerHim;
		this.greetings = userProfile.greetings;
		this.hair = userProfile.hair;
		this.hairHerHim = userProfile.hairHerHim;
		this.height = userProfile.height;
		this.heightRangeMinHerHim = userProfile.heightRangeMinHerHim;
		this.heightRangeMaxHerHim = userProfile.heightRangeMaxHerHim;
		this.joinDate = userProfile.joinDate;
		this.lastUpdate = userProfile.lastUpdate;
		this.lat = userProfile.lat;
		this.lng = userProfile.lng;
		this.locality = userProfile.locality;
		this.passions = userProfile.passions;
		this.region = userProfile.region;
		this.shortDescription = userProfile.shortDescription;
		this.skin = userProfile.skin;
		this.skinHerHim = userProfile.skinHerHim;
		this.status = userProfile.status;
		this.username = userProfile.username;
		this.whatsapp = userProfile.whatsapp;
	}
}
