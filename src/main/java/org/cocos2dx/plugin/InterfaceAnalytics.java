/*
 * Declares what an analytics plugin offers: developer setup, session start and stop, session
 * continue time, uncaught exception capture, debug mode, error and event logging, timed events
 * with begin and end calls per event id, version strings and a per-function support check.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Analytics plugin contract of the plugin layer.
 */
public interface InterfaceAnalytics {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);

	void startSession(String appKey);

	void stopSession();

	void setSessionContinueMillis(int millis);

	void setCaptureUncaughtException(boolean isEnabled);

	void setDebugMode(boolean debug);

	void logError(String errorId, String message);

	void logEvent(String eventId);

	void logEvent(String eventId, Hashtable<String, String> paramMap);

	void logTimedEventBegin(String eventId);

	void logTimedEventEnd(String eventId);

	String getSDKVersion();

	String getPluginVersion();

	boolean isSupportFunction(String function);
}
