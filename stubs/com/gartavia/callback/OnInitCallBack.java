/** Stand-in for the aggregator SDK's init callback (not served by any registry). */
package com.gartavia.callback;

/**
 * Result of a channel init.
 */
public interface OnInitCallBack {
	void onInitSuccess(String msg);

	void onInitFailed(String errorCode, String errorMsg, String errorExt);
}
