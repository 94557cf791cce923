/** Stand-in for the share service's MobSDK (not served by any registry): only init, plus the init state the stand-in platforms check. */
package com.mob;

import android.content.Context;

/**
 * Keeps the share service's app key and secret.
 */
public class MobSDK {
	private static Context sContext;
	private static String sAppKey;
	private static String sAppSecret;
	private static boolean sInitialized = false;

	public static synchronized void init(Context context, String appKey, String appSecret) {
		sContext = context;
		sAppKey = appKey;
		sAppSecret = appSecret;
		sInitialized = true;
	}

	/**
	 * Whether init has been called; stand-in platforms refuse to share before that.
	 */
	public static synchronized boolean isInitialized() {
		return sInitialized;
	}
}
