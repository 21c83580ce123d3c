package br.com.welvilio.intoyou.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtils {
	/**
	 * Returns dp unchanged for a null context. A non-null context must be an Activity, because it
	 * is cast to one.
	 */
	public static int dpToPx(Context context, int dp) {
		// check if context not null
		if (context != null) {
			// get display metrics
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			// determine and return modified dp to px size for device
			int dpi = displayMetrics.densityDpi;
			// Density buckets: under 160 dpi scales by 0.75, 160 to 239 by 1, 240 to 319 by 1.5,
			// and 320 and above by 2. A 480 dpi screen still uses 2, so 10 dp becomes 20 px.
			if (dpi < DisplayMetrics.DENSITY_DEFAULT) {  // ldpi
				dp = Math.round(dp * 0.75f);
			} else if ((dpi >= DisplayMetrics.DENSITY_DEFAULT) && (dpi < DisplayMetrics.DENSITY_HIGH)) { // mdpi
				dp = dp;
			} else if ((dpi >= DisplayMetrics.DENSITY_HIGH) && (dpi < DisplayMetrics.DENSITY_XHIGH)) { // hdpi
				dp = Math.round(dp * 1.5f);
			} else if (dpi >= DisplayMetrics.DENSITY_XHIGH) { // xhdpi
				dp = Math.round(dp * 2);
			}
		}

		// return size in px
		return dp;
	}

	/**
	 * For example, 3 and 10 give "3/10 remaining".
	 */
	public static String formatRemaining(int remaining, int total) {
		return remaining + "/" + total + " remaining";
	}
}
