/*
 * Inflates real layouts, gathers the custom views of one type by a depth-first walk, and drives
 * PassionSelections over them. Selections are strings of passion indexes separated by semicolons.
 * The edit layout holds twelve EasyPassionButtons, and the profile layout holds
 * EasyPassionDisplays that are filled in order.
 */
package br.com.welvilio.intoyou.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.PassionsEditActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.view.EasyPassionButton;
import br.com.welvilio.intoyou.view.EasyPassionDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PassionSelectionsTest {

    /**
     * Used only as the inflater context. JUnit builds it anew for each test method because it
     * makes a new instance per method.
     */
    private final Activity activity = Robolectric.buildActivity(PassionsEditActivity.class).get();

    @Test
    public void threeSelectedPassionsSerializeAndReadBack() {
        List<EasyPassionButton> buttons = inflate(R.layout.activity_passions_edit, EasyPassionButton.class);
        Set<Integer> indexes = new HashSet<>();
        for (EasyPassionButton b : buttons)
            indexes.add(b.passionIndex);
        // Twelve distinct indexes means each passion has exactly one button.
        assertEquals(12, indexes.size());

        PassionSelections.selectPassions(buttons, "9;2;5");
        assertTrue(PassionSelections.hasThreePassions(buttons));
        // Output is in ascending index order whatever the input order, so "9;2;5" serializes as
        // "2;5;9".
        assertEquals("2;5;9", PassionSelections.serializePassions(buttons));

        // selecting toggles, so listing 5 again turns it off
        PassionSelections.selectPassions(buttons, "5");
        assertFalse(PassionSelections.hasThreePassions(buttons));
        String two = PassionSelections.serializePassions(buttons);
        // With two selected the string ends with a semicolon, unlike the three-passion form.
        assertEquals("2;9;", two);

        List<EasyPassionButton> fresh = inflate(R.layout.activity_passions_edit, EasyPassionButton.class);
        PassionSelections.selectPassions(fresh, two);
        // The string read back into fresh buttons reproduces itself, and a null string leaves the
        // selection as it was.
        assertEquals(two, PassionSelections.serializePassions(fresh));
        PassionSelections.selectPassions(fresh, null);
        assertEquals(two, PassionSelections.serializePassions(fresh));
    }

    @Test
    public void displaysShowStoredPassionsAndMarkSharedOnes() {
        List<EasyPassionDisplay> displays = inflate(R.layout.activity_profile, EasyPassionDisplay.class);
        // Displays take the stored indexes in order, and the trailing semicolon adds no entry.
        PassionSelections.setDisplayPassions(displays, "2;5;9;");
        assertEquals(2, displays.get(0).passionIndex);
        assertEquals(9, displays.get(2).passionIndex);
        // Only the display whose index (5) also appears in the other string is marked matched.
        PassionSelections.showDisplayMatches(displays, "5;7");
        assertFalse(displays.get(0).matched);
        assertTrue(displays.get(1).matched);
        assertFalse(displays.get(2).matched);
    }

    private <T extends View> List<T> inflate(int layout, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(LayoutInflater.from(activity).inflate(layout, null), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A matching view is taken whole, and its children are not searched.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
