/*
 * Pays through IAPJuhe39 with JuHeSdk routed to a JuHe channel container, and checks both ends:
 * the order the test server receives at pay/create_order_new, and the onPayResult line logged
 * under IAPWrapper. A readable price opens the pay screen, and closing that screen reports ret=0.
 * An unreadable price reports ret=1 and opens nothing.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenvomex.littlesdk.SdkTestBase;
import cn.zenvomex.littlesdk.activity.ContainerActivity;

import com.gartavia.container.JuHeSdkContainer_39;
import com.gartavia.juhesdk.JuHeSdk;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class IAPJuhe39Test extends SdkTestBase {

	/**
	 * Gives the most recent onPayResult line; throws IndexOutOfBoundsException when nothing has
	 * been logged under IAPWrapper yet.
	 */
	private static String lastResult() {
		List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("IAPWrapper");
		return results.get(results.size() - 1).msg;
	}

	@Test
	public void productTableBecomesTheOrderAndTheResultReachesTheEngine() {
		JuHeSdkContainer_39 container = new JuHeSdkContainer_39();
		container.onCreate(game);
		JuHeSdk.getInstance().init(game, container);
		IAPJuhe39 iap = new IAPJuhe39(game);

		Hashtable<String, String> product = new Hashtable<>();
		product.put("productName", "Gems");
		product.put("productID", "p60");
		product.put("productPrice", "6");
		product.put("serverId", "3");
		iap.payForProduct(product);
		shadowOf(Looper.getMainLooper()).idle();
		ContainerActivity screen = openStarted(game);
		waitFor(() -> server.received("pay/create_order_new").size() == 1);
		Map<String, String> order = server.received("pay/create_order_new").get(0);
		// The product table maps onto the order as productName to product_name, productID to
		// product_id, productPrice to account and serverId to gateway.
		assertEquals("Gems", order.get("product_name"));
		assertEquals("p60", order.get("product_id"));
		assertEquals("6", order.get("account"));
		assertEquals("3", order.get("gateway"));
		click(screen, "wypay_bt_close");
		assertEquals("onPayResult ret=0 msg=close web pay", lastResult());

		// a price the channel cannot read fails the purchase
		product.put("productPrice", "six");
		iap.payForProduct(product);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onPayResult ret=1 msg=Unkonw Error", lastResult());
		// No activity was started, so the failure is reported before any pay screen opens.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
