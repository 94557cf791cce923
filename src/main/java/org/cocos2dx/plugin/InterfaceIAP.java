package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Payment plugin contract of the plugin layer.
 */
public interface InterfaceIAP {
	void configDeveloperInfo(Hashtable<String, String> devInfo);

	/**
	 * Starts a purchase; the result is reported through IAPWrapper.onPayResult.
	 */
	void payForProduct(Hashtable<String, String> info);

	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();

	/**
	 * Asks by name whether an optional function is available before calling it.
	 */
	boolean isSupportFunction(String function);
}
