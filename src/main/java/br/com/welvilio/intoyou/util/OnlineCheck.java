/*
 * Reports whether a last-online timestamp falls within fifteen days of the server-adjusted current
 * time.
 */
package br.com.welvilio.intoyou.util;

import android.text.format.DateUtils;

public class OnlineCheck {

    public static boolean isRecentlyOnline(long lastOnline) {
        return (lastOnline + 15 * DateUtils.DAY_IN_MILLIS) > ServerClock.now();
    }
}
