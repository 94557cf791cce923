package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Share plugin contract of the plugin layer.
 */
public interface InterfaceShare {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);

	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();

	/**
	 * Shares the given content; the result is reported through ShareWrapper.onShareResult.
	 */
	void share(Hashtable<String, String> cpInfo);

	/**
	 * Asks by name whether an optional function is available before calling it.
	 */
	boolean isSupportFunction(String function);
}
