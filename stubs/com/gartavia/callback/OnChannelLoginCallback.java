/** Stand-in for the aggregator SDK's channel login callback (not served by any registry). */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

/**
 * Result of a channel login, and later logouts coming from the channel.
 */
public interface OnChannelLoginCallback {
	void onLoginSuccess(ChannelUserInfo userInfo);

	void onLoginFailed(String errorCode, String errorMsg, String errorExt);

	void onLogoutSuccess(String msg);
}
