/** Stand-in for the aggregator SDK's JuHeUtils (not served by any registry): only getAppName. */
package com.gartavia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small app helpers.
 */
public class JuHeUtils {
	/**
	 * The application's label.
	 */
	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
