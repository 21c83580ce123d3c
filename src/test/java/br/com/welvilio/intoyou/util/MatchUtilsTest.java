/*
 * Checks CountryCodes step rounding and the MatchUtils suggestion filter. getSuggestions gets an
 * activity whose remote config holds the app defaults, because its list cap comes from there.
 * candidate() builds profiles with or without a single photo.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Suggestions for the crush and favourites screens, and the step rounding they use. */
@RunWith(RobolectricTestRunner.class)
public class MatchUtilsTest {

    @Test
    public void roundsDownToStepsAndClamps() {
        // Values round down to the largest step at or below them among 20, 25, 30, 40 and 50, and
        // are clamped to that range. For example 39 gives 30, -3 gives 20 and 99 gives 50.
        int[] raw = {-3, 24, 25, 29, 30, 39, 40, 49, 50, 99};
        int[] step = {20, 20, 25, 25, 30, 30, 40, 40, 50, 50};
        for (int i = 0; i < raw.length; i++)
            assertEquals("raw " + raw[i], step[i], CountryCodes.roundToDistanceStep(raw[i]));
    }

    @Test
    public void femalePortraitOnlyForGenderTwo() {
        // Only gender 2 maps to the female portrait; 0 and any other value get the male one.
        assertEquals(R.drawable.img_portrait_female, MatchUtils.defaultPortraitForGender(2));
        assertEquals(R.drawable.img_portrait_male, MatchUtils.defaultPortraitForGender(0));
    }

    @Test
    public void suggestionsPassPhotoGenderAndWidenedAgeRangeUpToListSize() {
        PostEditActivity activity = Robolectric.buildActivity(PostEditActivity.class).get();
        activity.remoteConfig = FirebaseRemoteConfig.getInstance();
        activity.remoteConfig.setDefaults(R.xml.remote_config_defaults);
        UserProfile me = new UserProfile();
        me.genderHerHim = 2;
        me.ageRangeMinHerHim = 25;
        me.ageRangeMaxHerHim = 30;

        List<UserProfile> candidates = new ArrayList<>();
        candidates.add(null);
        candidates.add(candidate("noPhoto", 2, 28, false));
        candidates.add(candidate("male", 1, 28, true));
        candidates.add(candidate("old", 2, 51, true));
        candidates.add(candidate("edge", 2, 50, true));
        // Trace with range 25 to 30 widened to 5 to 50: null is skipped, noPhoto has no photo,
        // male has the wrong gender, and old at 51 is past 50. Only edge at 50 passes.
        List<UserProfile> got = MatchUtils.getSuggestions(activity, candidates, me);
        assertEquals(1, got.size());
        assertEquals("edge", got.get(0).id);
        // The input list is left unreordered.
        assertEquals("noPhoto", candidates.get(1).id);

        // like_may_list_size is 10 in the defaults
        for (int i = 0; i < 12; i++)
            candidates.add(candidate("f" + i, 2, 5, true));
        got = MatchUtils.getSuggestions(activity, candidates, me);
        assertEquals(10, got.size());
        // Thirteen qualify (edge plus twelve), the result is capped at 10, and no profile appears
        // twice.
        assertEquals(10, new HashSet<>(got).size());

        // signed out: the stored gender preference and the default ages 18 to 40 widened by 20
        Prefs.putInt(activity, "prefGenderInterested", 1);
        // Signed out, the range is -2 to 60 and gender 1 is wanted, so only male passes.
        got = MatchUtils.getSuggestions(activity, candidates, null);
        assertEquals(1, got.size());
        assertEquals("male", got.get(0).id);
    }

    private static UserProfile candidate(String id, int gender, int age, boolean photo) {
        UserProfile p = new UserProfile();
        p.id = id;
        p.gender = gender;
        p.age = age;
        if (photo)
            p.listPictures.add(new Photo("ph" + id, "", ""));
        return p;
    }
}
