/*
 * Builds a fresh PostEditActivity after each density qualifier so DisplayUtils reads that
 * density's metrics. DistanceFormatter is checked in kilometres, then in miles after the
 * prefDistance preference flips. The two profiles differ only by 0.1 degree of latitude.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** DisplayUtils and DistanceFormatter: sizes, counters and distances as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndDistanceTest {

    @Test
    public void dpScaleFollowsDensityBuckets() {
        String[] qualifiers = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi"};
        int[] px = {8, 10, 15, 20, 20};
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            PostEditActivity activity = Robolectric.buildActivity(PostEditActivity.class).get();
            // The density factor times 10 dp gives the expected pixels: ldpi 0.75 gives 7.5,
            // rounded to 8, and hdpi 1.5 gives 15.
            assertEquals(qualifiers[i], px[i], DisplayUtils.dpToPx(activity, 10));
        }
        // A null context returns the dp value unchanged.
        assertEquals(10, DisplayUtils.dpToPx(null, 10));
        assertEquals("3/10 remaining", DisplayUtils.formatRemaining(3, 10));
    }

    @Test
    public void distanceIsInKilometresUnlessMilesArePreferred() {
        PostEditActivity activity = Robolectric.buildActivity(PostEditActivity.class).get();
        UserProfile me = new UserProfile();
        UserProfile other = new UserProfile();
        other.lat = 0.1; // a tenth of a degree of latitude at the equator is 11.057 km
        assertEquals(11.057, DistanceFormatter.distanceInUserUnits(activity, me, other), 0.01);
        // formatDistance rounds to one decimal: 11.057 becomes "11.1".
        assertEquals("11.1", DistanceFormatter.formatDistance(activity, me, other));
        assertEquals(activity.getString(R.string.profile_distance_kilometers_short), DistanceFormatter.distanceUnitLabel(activity));

        // prefDistance 1 selects miles: 11.057 km / 1.609 is about 6.872, shown as "6.9", and the
        // label switches to the miles string.
        Prefs.putInt(activity, "prefDistance", 1);
        assertEquals(6.872, DistanceFormatter.distanceInUserUnits(activity, me, other), 0.01);
        assertEquals("6.9", DistanceFormatter.formatDistance(activity, me, other));
        assertEquals(activity.getString(R.string.profile_distance_miles_short), DistanceFormatter.distanceUnitLabel(activity));
    }
}
