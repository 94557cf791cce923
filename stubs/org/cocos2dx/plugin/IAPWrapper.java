/** Stand-in for the game engine's plugin layer (not served by any registry): IAPWrapper, only what the plugins call. */
package org.cocos2dx.plugin;

import android.util.Log;

/**
 * Receives pay results from the payment plugins.
 */
public class IAPWrapper {
	private static final String TAG = "IAPWrapper";

	/**
	 * Logs the result; the stand-in has no native side to forward it to.
	 */
	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		Log.d(TAG, "onPayResult ret=" + ret + " msg=" + msg);
	}
}
