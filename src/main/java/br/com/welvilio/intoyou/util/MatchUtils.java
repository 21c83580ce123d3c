package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.UserProfile;

import java.util.Collections;
import java.util.List;

/**
 * Gender 2 gets the female portrait; any other value, including 0 or unknown codes, falls back to
 * the male one.
 */
public class MatchUtils {
	public static int defaultPortraitForGender(int gender) {
		if (gender == 2) {
			return R.drawable.img_portrait_female;
		} else {
			return R.drawable.img_portrait_male;
		}
	}

	/**
	 * Picks up to the remote-config list size of shuffled candidates that pass matchesPreferences,
	 * so repeated calls can return different people.
	 */
	public static List<UserProfile> getSuggestions(FirebaseBaseActivity activity, List<UserProfile> crushResults, UserProfile currentUser) {
		// create new list
		List<UserProfile> suggestions = new SafeList<>();

		// mix up the suggestions
		List<UserProfile> shuffledResults = new SafeList<>();
		// The shuffle runs on this copy, so the caller's crushResults keeps its order.
		shuffledResults.addAll(crushResults);
		Collections.shuffle(shuffledResults);

		// get suggestions list size from remote config
		activity.remoteConfig.getDouble("like_may_min");
		double sizeRC = activity.remoteConfig.getDouble("like_may_list_size");

		// set distance and age range
		int distance = CountryCodes.roundToDistanceStep(5);
		int ageMin = CountryCodes.roundToDistanceStep((int) activity.remoteConfig.getDouble("crush_age_default_min"));
		int ageMax = CountryCodes.roundToDistanceStep((int) activity.remoteConfig.getDouble("crush_age_default_max"));

		// loop through and add matching persons to suggestions
		for (UserProfile crushResult : shuffledResults) {
			// Null entries and people without photos are skipped here instead of being returned.
			if (!matchesPreferences(activity, crushResult, currentUser, ageMin, ageMax, distance)) {
				continue;
			}

			suggestions.add(crushResult);

			// The size check runs after adding, so a configured size of 0 or less still yields one
			// suggestion when any candidate matches.
			if (suggestions.size() >= sizeRC) {
				break;
			}
		}

		// return suggestions
		return suggestions;
	}

	// check requested preferences against actual user
	private static boolean matchesPreferences(FirebaseBaseActivity activity, UserProfile crushResult, UserProfile currentUser,
		double ageMin, double ageMax, double distance) {
		// check if parameters matching
		boolean matchesPreferences = true;

		// check if person exists
		if (matchesPreferences) {
			if (crushResult == null) {
				matchesPreferences = false;
			}
		}

		// check if person has a photo
		if (matchesPreferences) {
			int numPhotos = crushResult.listPictures.size();
			if (numPhotos == 0) {
				matchesPreferences = false;
			}
		}

		// check if gender matches requested preference (if set)
		if (matchesPreferences) {
			// 0 means no gender preference. A signed-in user's setting wins over the stored pref.
			int genderInterested = 0;
			if (currentUser != null) {
				genderInterested = currentUser.genderHerHim;
			} else {
				genderInterested = Prefs.getInt(activity, "prefGenderInterested", 0);
			}
			if (genderInterested != 0) {
				if (genderInterested != crushResult.gender) {
					matchesPreferences = false;
				}
			}
		}

		// check age range
		if (matchesPreferences) {
			// The age range is widened by distance on both ends and is inclusive. With distance 5
			// and a range of 20 to 30, ages 15 through 35 pass.
			double rangeStart = ageMin - distance;
			double rangeEnd = ageMax + distance;
			// A signed-in user's own age range replaces the remote-config defaults.
			if (currentUser != null) {
				rangeStart = CountryCodes.roundToDistanceStep(currentUser.ageRangeMinHerHim) - distance;
				rangeEnd = CountryCodes.roundToDistanceStep(currentUser.ageRangeMaxHerHim) + distance;
			}
			if ((crushResult.age < rangeStart) || (crushResult.age > rangeEnd)) {
				matchesPreferences = false;
			}
		}

		// return all satisfied
		return matchesPreferences;
	}
}
