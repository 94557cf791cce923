/** Stand-in for the game engine's plugin layer (not served by any registry): ShareWrapper, only what the plugins call. */
package org.cocos2dx.plugin;

import android.util.Log;

/**
 * Receives share results from the share plugins.
 */
public class ShareWrapper {
	private static final String TAG = "ShareWrapper";

	/**
	 * Logs the result; the stand-in has no native side to forward it to.
	 */
	public static void onShareResult(InterfaceShare obj, int ret, String msg) {
		Log.d(TAG, "onShareResult ret=" + ret + " msg=" + msg);
	}
}
