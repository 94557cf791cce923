/** Stand-in for the aggregator SDK's JuHeSdk entry point (not served by any registry): only the calls the container and plugins make, plus init. */
package com.gartavia.juhesdk;

import android.app.Activity;

import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

/**
 * Singleton that forwards game calls to the channel container given to init.
 */
public class JuHeSdk {
	private static final JuHeSdk INSTANCE = new JuHeSdk();

	private Activity activity;
	private IContainer container;
	private int orderCounter = 0;

	private JuHeSdk() {
	}

	public static JuHeSdk getInstance() {
		return INSTANCE;
	}

	/**
	 * Setup call made by the host: keeps the activity and the channel container.
	 */
	public void init(Activity activity, IContainer container) {
		this.activity = activity;
		this.container = container;
	}

	public Activity getCurrentActivity() {
		return activity;
	}

	/**
	 * Gives info a new JuHe order id and hands it to the container's doChannelPay.
	 */
	public void doJuHePay(JuHePayInfo info, OnPayCallBack cb) {
		info.setJuHeOrderId(nextOrderId());
		container.doChannelPay(info, cb);
	}

	/**
	 * Hands the game data to the container's doChannelSubmitGameData.
	 */
	public void doJuHeSubmitGameData(JuHeGameData data, String dataType) {
		container.doChannelSubmitGameData(data, dataType);
	}

	/**
	 * "JH", the current time and a running counter; the separator keeps ids from different
	 * milliseconds from colliding.
	 */
	private synchronized String nextOrderId() {
		orderCounter++;
		return "JH" + System.currentTimeMillis() + "_" + orderCounter;
	}
}
