/** Stand-in for the aggregator SDK's logout callback (not served by any registry). */
package com.gartavia.callback;

/**
 * Result of a logout or account switch.
 */
public interface OnLogoutCallBack {
	void onLogoutSuccess(String msg);
}
