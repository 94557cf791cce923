/** Stand-in for the aggregator SDK's pay callback (not served by any registry). */
package com.gartavia.callback;

/**
 * Result of a payment.
 */
public interface OnPayCallBack {
	void onPaySuccess(String msg);

	void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
