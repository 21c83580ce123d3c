/*
 * Shifts between device time and server time by one offset, the difference of two static
 * timestamps held in ProtectedActivity. now adds that offset and toLocalTime subtracts it, so the
 * two are inverses.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.base.ProtectedActivity;

import java.util.Calendar;

public class ServerClock {

    public static long now() {
        long now = Calendar.getInstance().getTimeInMillis();
        long localOffset = ProtectedActivity.lastCheckTime - ProtectedActivity.lastAlertTime;
        return now + localOffset;
    }

    public static long toLocalTime(long serverTimestamp) {
        long localOffset = ProtectedActivity.lastCheckTime - ProtectedActivity.lastAlertTime;
        return serverTimestamp - localOffset;
    }
}
