/*
 * Sets ProtectedActivity's static lastCheckTime and lastAlertTime, which ServerClock treats as a
 * server reading and a local reading taken together. Their difference is the offset that now()
 * adds and toLocalTime subtracts. CalendarUtils checks use local Calendars built by at().
 */
package br.com.welvilio.intoyou.util;

import android.text.format.DateUtils;

import br.com.welvilio.intoyou.base.ProtectedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ServerClock, OnlineCheck and CalendarUtils: the time rules the feed, chats and rewards use. */
@RunWith(RobolectricTestRunner.class)
public class ClockAndCalendarTest {

    @After
    public void resetOffset() {
        ProtectedActivity.lastCheckTime = -1;
        ProtectedActivity.lastAlertTime = -1;
    }

    @Test
    public void serverClockShiftsByServerMinusLocalReadingAndBack() {
        // server read 5000 when the device read 2000: the server is 3000 ms ahead
        ProtectedActivity.lastCheckTime = 5000;
        ProtectedActivity.lastAlertTime = 2000;
        long before = System.currentTimeMillis();
        long now = ServerClock.now();
        // now() is bracketed by local readings taken before and after it, each plus the 3000 ms
        // offset, because the clock moves between calls.
        assertTrue(now >= before + 3000 && now <= System.currentTimeMillis() + 3000);
        // toLocalTime subtracts the offset: 10000 - 3000 = 7000.
        assertEquals(7000, ServerClock.toLocalTime(10000));
        assertEquals(now - 3000, ServerClock.toLocalTime(now));
    }

    @Test
    public void recentlyOnlineForFifteenDaysOnServerClock() {
        long now = System.currentTimeMillis();
        long minute = DateUtils.MINUTE_IN_MILLIS;
        // The cut-off is 15 days before server time: a minute inside counts as online, a minute
        // past does not, and 0 is far past.
        assertTrue(OnlineCheck.isRecentlyOnline(now - 15 * DateUtils.DAY_IN_MILLIS + minute));
        assertFalse(OnlineCheck.isRecentlyOnline(now - 15 * DateUtils.DAY_IN_MILLIS - minute));
        assertFalse(OnlineCheck.isRecentlyOnline(0));
        // two days ahead on the server clock makes a 14-day-old date expired
        ProtectedActivity.lastCheckTime = 2 * DateUtils.DAY_IN_MILLIS;
        ProtectedActivity.lastAlertTime = 0;
        // With the offset, a date 14 days back locally is 16 days back on the server clock, beyond
        // 15.
        assertFalse(OnlineCheck.isRecentlyOnline(now - 14 * DateUtils.DAY_IN_MILLIS));
    }

    @Test
    public void daysBetweenTruncatesTowardZero() {
        long hour = DateUtils.HOUR_IN_MILLIS;
        // 36 hours is 1.5 days and gives 1. Reversed it gives -1, not -2, so the result truncates
        // rather than floors.
        assertEquals(1, CalendarUtils.daysBetween(0, 36 * hour));
        assertEquals(-1, CalendarUtils.daysBetween(36 * hour, 0));
        assertEquals(0, CalendarUtils.daysBetween(0, 23 * hour));
        assertEquals(400, CalendarUtils.daysBetween(0, 400 * DateUtils.DAY_IN_MILLIS));
    }

    @Test
    public void activeHoursAreElevenThroughTwentyFiftyNine() {
        // The edges show the window is hours 11 through 20 inclusive: 10:59 is out, and 21:00 is
        // out.
        assertFalse(CalendarUtils.isWithinActiveHours(at(2020, 5, 10, 10, 59)));
        assertTrue(CalendarUtils.isWithinActiveHours(at(2020, 5, 10, 11, 0)));
        assertTrue(CalendarUtils.isWithinActiveHours(at(2020, 5, 10, 20, 59)));
        assertFalse(CalendarUtils.isWithinActiveHours(at(2020, 5, 10, 21, 0)));
    }

    @Test
    public void sameDayNeedsDayAndYear() {
        assertTrue(CalendarUtils.isSameDay(at(2020, 5, 10, 0, 0), at(2020, 5, 10, 23, 59)));
        assertFalse(CalendarUtils.isSameDay(at(2020, 5, 10, 23, 59), at(2020, 5, 11, 0, 0)));
        // The same day in different years is not the same day, and a null argument yields false
        // instead of throwing.
        assertFalse(CalendarUtils.isSameDay(at(2020, 0, 10, 12, 0), at(2021, 0, 10, 12, 0)));
        assertFalse(CalendarUtils.isSameDay(null, Calendar.getInstance()));
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so 5 is June. Seconds are zeroed, but milliseconds keep
        // whatever getInstance read.
        cal.set(year, month, day, hour, minute, 0);
        return cal;
    }
}
