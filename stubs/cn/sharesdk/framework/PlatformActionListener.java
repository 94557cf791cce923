/** Stand-in for the share service's PlatformActionListener (not served by any registry). */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Result of a platform action; exactly one method is called per action.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
