/*
 * Small date helpers on raw millisecond times and Calendar fields.
 */
package br.com.welvilio.intoyou.util;

import android.text.format.DateUtils;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * Counts whole days from t1 to t2, truncated toward zero: 36 hours gives 1, and minus 36 hours
     * gives -1.
     */
    public static int daysBetween(long t1, long t2) {
        long diffMillis = t2 - t1;
        long diffDays = diffMillis / DateUtils.DAY_IN_MILLIS;
        return (int) diffDays;
    }

    /**
     * True from 11:00 to 20:59 by the calendar's hour of day; 10:59 and 21:00 both give false.
     */
    public static boolean isWithinActiveHours(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) > 10 && cal.get(Calendar.HOUR_OF_DAY) < 21;
    }

    /**
     * A null on either side gives false; day of year and year are read in each calendar's own time
     * zone.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1 != null && cal2 != null
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }
}
