/** Stand-in for the game engine's plugin layer (not served by any registry): PluginWrapper, only what the plugins call. */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context and gives the plugins meta-data and main-thread access.
 */
public class PluginWrapper {
	private static Context sContext = null;

	/**
	 * Setup call made by the host; keeps the application context.
	 */
	public static void init(Context context) {
		// Keeps the application context rather than the one passed in, whereas plugin-x keeps the
		// given context.
		sContext = context.getApplicationContext();
	}

	/**
	 * Value of the application's &lt;meta-data&gt; entry for key, or null when it is absent.
	 *
	 * @throws IllegalStateException if init was not called
	 */
	public static String getMDString(String key) {
		if (sContext == null) {
			throw new IllegalStateException("PluginWrapper.init was not called");
		}
		try {
			ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null) {
				return null;
			}
			Object value = metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Posts r to the main looper.
	 */
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
