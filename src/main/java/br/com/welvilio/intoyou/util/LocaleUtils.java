/*
 * Returns the first locale of the resource configuration: from getLocales on API 24 (N) and later,
 * and from the older single locale field before that.
 */
package br.com.welvilio.intoyou.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The locale the app's resources are shown in, so dates match the rest of the screen.
     */
    public static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
