/** Stand-in for the aggregator SDK's real-name verification callback (not served by any registry). */
package com.gartavia.callback;

/**
 * Result of a real-name verification, "success" or "fail".
 */
public interface OnShiMingCallBack {
	void onShiMingResult(String result);
}
