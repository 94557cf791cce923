/** Stand-in for the aggregator SDK's app exit callback (not served by any registry). */
package com.gartavia.callback;

/**
 * Told when the game should exit.
 */
public interface OnAppExitCallBack {
	void GameExit();
}
