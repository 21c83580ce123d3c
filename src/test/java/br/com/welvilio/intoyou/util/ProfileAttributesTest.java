/*
 * Checks ProfileAttributes under Robolectric, in four areas. Height picker indexes must convert to
 * centimetre values and to labels in both unit systems. Stored semicolon-separated selections must
 * parse and match. Last-online dates must map to drawables and status strings at day thresholds.
 * Attribute codes must give the same text singly and through the name-list functions. Only the
 * last test needs a Context, so only it builds a PostEditActivity, without running its lifecycle,
 * to resolve real string resources.
 */
package br.com.welvilio.intoyou.util;

import android.text.format.DateUtils;

import br.com.welvilio.intoyou.PostEditActivity;
import br.com.welvilio.intoyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileAttributesTest {

    @Test
    public void heightPickerIndexRoundTripsToItsLabelInBothUnits() {
        assertEquals(ProfileAttributes.HEIGHT_VALUES_CM.length, ProfileAttributes.HEIGHT_LABELS_CM.length);
        assertEquals(ProfileAttributes.HEIGHT_VALUES_INCHES.length, ProfileAttributes.HEIGHT_LABELS_INCHES.length);
        // Centimetre index i must hold 150 + i, so index 25 gives 175 and the label "175 cm".
        for (int i = 0; i < ProfileAttributes.HEIGHT_LABELS_CM.length; i++) {
            int cm = ProfileAttributes.heightValue(i, "cm");
            assertEquals(150 + i, cm);
            assertEquals(cm + " cm", ProfileAttributes.heightLabel(cm, "cm"));
        }
        // Inch labels are not derived from the value, so each index's label must come back
        // unchanged from the value stored for it.
        for (int i = 0; i < ProfileAttributes.HEIGHT_LABELS_INCHES.length; i++) {
            int cm = ProfileAttributes.heightValue(i, "inches");
            assertEquals(ProfileAttributes.HEIGHT_LABELS_INCHES[i], ProfileAttributes.heightLabel(cm, "inches"));
            // a foot-and-inch label is within 2 cm of its stored value
            String[] fi = ProfileAttributes.HEIGHT_LABELS_INCHES[i].replace("\"", "").split("'");
            // A label such as 5'9" splits into "5" and "9": (5 * 12 + 9) * 2.54 = 175.26 cm, and
            // the stored whole-centimetre value must lie within 2 of that.
            double exact = (Integer.parseInt(fi[0]) * 12 + Integer.parseInt(fi[1])) * 2.54;
            assertTrue(Math.abs(exact - cm) < 2);
        }
        // A centimetre value with no matching inch entry gives "", and so does the unit "ft" for
        // any value.
        assertEquals("", ProfileAttributes.heightLabel(151, "inches"));
        assertEquals("", ProfileAttributes.heightLabel(175, "ft"));
        // With "ft", index 3 must give 175, not the 153 the centimetre rule would give.
        assertEquals(175, ProfileAttributes.heightValue(3, "ft"));
        // assertSame requires the shared array instance itself, and the null first argument is
        // allowed. An unknown unit falls back to the centimetre labels.
        assertSame(ProfileAttributes.HEIGHT_LABELS_INCHES, ProfileAttributes.heightLabels(null, "inches"));
        assertSame(ProfileAttributes.HEIGHT_LABELS_CM, ProfileAttributes.heightLabels(null, "ft"));
    }

    @Test
    public void storedSelectionsParseAndMatch() {
        // A token that is not a number becomes -1 instead of throwing, and an empty string yields
        // one -1.
        assertArrayEquals(new int[]{1, -1, 3}, ProfileAttributes.parseIntArray("1;x;3"));
        assertArrayEquals(new int[]{-1}, ProfileAttributes.parseIntArray(""));
        assertTrue(ProfileAttributes.containsValue(3, "1;3"));
        assertFalse(ProfileAttributes.containsValue(2, "1;3"));
        // Matching is by whole token, so 1 is not found in "11;31".
        assertFalse(ProfileAttributes.containsValue(1, "11;31"));
        // Both range bounds are inclusive.
        assertTrue(ProfileAttributes.isInRange(18, 18, 30));
        assertTrue(ProfileAttributes.isInRange(30, 18, 30));
        assertFalse(ProfileAttributes.isInRange(31, 18, 30));
    }

    @Test
    public void onlineStatusThresholdsAreSixFortyTwoAndThreeSixtyDays() {
        long now = System.currentTimeMillis();
        // Each threshold is bracketed a day on either side: 5 and 7 around 6 days, 41 and 43
        // around 42, and 359 and 361 around 360. The small drift of the clock during the test
        // therefore cannot flip a result.
        long[] ages = {5, 7, 41, 43, 359, 361};
        int[] drawables = {R.drawable.drw_online_green, R.drawable.drw_online_yellow, R.drawable.drw_online_yellow,
                R.drawable.drw_online_orange, R.drawable.drw_online_orange, R.drawable.drw_online_red};
        // recentOnlineDrawable gives 0, meaning no drawable, for every age past 42 days, while
        // onlineDrawable keeps going through orange and red.
        int[] recent = {R.drawable.drw_online_green, R.drawable.drw_online_yellow, R.drawable.drw_online_yellow, 0, 0, 0};
        int[] status = {R.string.profile_online_today, R.string.profile_online_week, R.string.profile_online_week,
                R.string.profile_online_month, R.string.profile_online_month, R.string.profile_online_year};
        for (int i = 0; i < ages.length; i++) {
            long date = now - ages[i] * DateUtils.DAY_IN_MILLIS;
            assertEquals("days " + ages[i], drawables[i], ProfileAttributes.onlineDrawable(date));
            assertEquals("days " + ages[i], recent[i], ProfileAttributes.recentOnlineDrawable(date));
            assertEquals("days " + ages[i], status[i], ProfileAttributes.onlineStatusRes(date));
        }
    }

    @Test
    public void labelsAndNameListsAgreeCodeByCode() {
        PostEditActivity activity = Robolectric.buildActivity(PostEditActivity.class).get();
        Set<String> body = new HashSet<>(), skin = new HashSet<>(), hair = new HashSet<>(), eye = new HashSet<>();
        // Codes 0 to 6 reach past the last hair and eye labels, so the out-of-range case is
        // covered too.
        for (int code = 0; code <= 6; code++) {
            String c = String.valueOf(code);
            body.add(ProfileAttributes.bodyTypeLabel(activity, code));
            assertEquals(ProfileAttributes.bodyTypeLabel(activity, code), ProfileAttributes.bodyTypeNames(activity, c));
            skin.add(ProfileAttributes.skinLabel(activity, code));
            assertEquals(ProfileAttributes.skinLabel(activity, code), ProfileAttributes.skinNames(activity, c));
            hair.add(ProfileAttributes.hairLabel(activity, code));
            assertEquals(ProfileAttributes.hairLabel(activity, code), ProfileAttributes.hairNames(activity, c));
            eye.add(ProfileAttributes.eyeLabel(activity, code));
            assertEquals(ProfileAttributes.eyeLabel(activity, code), ProfileAttributes.eyeNames(activity, c));
        }
        // seven body and skin labels, six hair and five eye labels plus "" for codes past the end
        assertEquals(7, body.size());
        assertEquals(7, skin.size());
        assertEquals(7, hair.size());
        assertEquals(6, eye.size());
        // A stored list joins the label of each code with ", " in stored order.
        assertEquals("Skinny, Other", ProfileAttributes.bodyTypeNames(activity, "0;6"));
        // An empty selection gives an empty string.
        assertEquals("", ProfileAttributes.bodyTypeNames(activity, ""));
        // Gender code 0 names both genders, and an unknown code such as 3 gives "".
        assertEquals("Male, Female", ProfileAttributes.genderLabel(activity, 0));
        assertEquals("", ProfileAttributes.genderLabel(activity, 3));
        // A code of -1 falls back to the general her/him subtitle.
        assertEquals(activity.getString(R.string.profile_create_herhim_subtitle), ProfileAttributes.createSubtitle(activity, -1));
    }
}
