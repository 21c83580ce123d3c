/*
 * Prefs wraps one SharedPreferences file on the application context. These checks write through
 * Prefs and read back both through Prefs and directly from that file. Robolectric gives each test
 * a fresh application, so keys reused across tests start empty.
 */
package br.com.welvilio.intoyou.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void doublesRoundTripThroughLongBitsAndMissingKeyGivesDefault() {
        // A missing key returns the caller's default.
        assertEquals(-0.5, Prefs.getDouble(context, "d", -0.5), 0.0);
        Prefs.putDouble(context, "d", 51.123456789);
        assertEquals(51.123456789, Prefs.getDouble(context, "d", 0.0), 0.0);
        // Doubles are stored as their raw long bits under the same key, so getLong on "d" reads
        // those bits.
        assertEquals(Double.doubleToRawLongBits(51.123456789), Prefs.getLong(context, "d", 0L));
    }

    @Test
    public void incrementIntStartsAtOneAndIgnoresNullContext() {
        // A null context returns 0 and writes nothing. Otherwise the stored value, 0 when absent,
        // is incremented, saved and returned.
        assertEquals(0, Prefs.incrementInt(null, "n"));
        assertEquals(1, Prefs.incrementInt(context, "n"));
        assertEquals(2, Prefs.incrementInt(context, "n"));
        assertEquals(2, Prefs.getInt(context, "n", 0));
    }

    @Test
    public void typedValuesShareOneFile() {
        Prefs.putString(context, "s", "x");
        Prefs.putBoolean(context, "b", true);
        Prefs.putLong(context, "l", 1L << 40);
        // The file is br.com.welvilio.PREFERENCE_FILE_KEY in private mode, so plain
        // SharedPreferences reads see the same values.
        assertEquals("x", context.getSharedPreferences("br.com.welvilio.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE).getString("s", null));
        assertEquals(true, Prefs.getBoolean(context, "b", false));
        // 1L << 40 exceeds the int range, so a correct read-back shows longs are kept at full
        // width.
        assertEquals(1L << 40, Prefs.getLong(context, "l", 0L));
    }
}
