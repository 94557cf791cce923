/*
 * Checks the pay flow. pay starts the pay screen, which creates the order with the game's amount,
 * product, order id and gateway, then loads the order's page in its web view. Closing the screen
 * answers the pay call. A product name with spaces and an ampersand, and extend info with an
 * equals sign, must reach the server unchanged. WY_pay opens the pay screen, and the back key
 * answers it the same way.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class PayTest extends SdkTestBase {

	@Test
	public void payCreatesTheOrderLoadsItsPageAndCloseAnswers() throws Exception {
		JSONObject user = logIn("payer001");
		Intent order = new Intent().putExtra("PRODUCT_NAME", "gems").putExtra("PRODUCT_ID", "p60")
				.putExtra("ACCOUNT", 600).putExtra("APP_NAME", "game").putExtra("USER_ID", user.getString("userid"))
				.putExtra("ACCESS_TOKEN", user.getString("accesstoken")).putExtra("APP_ORDER_ID", "A42")
				.putExtra("GATEWAY", 7).putExtra("EXTEND_INFO", "ext").putExtra("ROLE_ID", "r1").putExtra("ROLE_LEVEL", "3");
		Answer paid = new Answer();
		LittleSDK.pay(game, order, paid);
		// pay itself only starts the screen; the order request is awaited after the screen is
		// opened.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Constants.FUNC_CODE_PAY, started.getIntExtra(Constants.FUNCTION_CODE, 0));

		ContainerActivity page = open(started);
		WebView web = (WebView) find(page, "wypay_webview");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		Map<String, String> created = server.received("pay/create_order_new").get(0);
		// Integer extras such as ACCOUNT 600 and GATEWAY 7 arrive at the server as the decimal
		// strings 600 and 7.
		assertEquals("600", created.get("account"));
		assertEquals("p60", created.get("product_id"));
		assertEquals("A42", created.get("app_order_id"));
		assertEquals("7", created.get("gateway"));
		// The page URL carries the order id that the server returned for the created order.
		assertEquals(server.url() + "sanjiu/index?orderId=SO1", shadowOf(web).getLastLoadedUrl());

		click(page, "wypay_bt_close");
		assertEquals("close web pay", paid.success);
		assertTrue(page.isFinishing());
	}

	@Test
	public void productNameAndExtendReachTheServerWhole() throws Exception {
		JSONObject user = logIn("payer002");
		LittleSDK.pay(game, new Intent().putExtra("PRODUCT_NAME", "Gems & Coins").putExtra("PRODUCT_ID", "p60")
				.putExtra("ACCOUNT", 600).putExtra("APP_NAME", "game").putExtra("USER_ID", user.getString("userid"))
				.putExtra("ACCESS_TOKEN", user.getString("accesstoken")).putExtra("APP_ORDER_ID", "A43")
				.putExtra("GATEWAY", 7).putExtra("EXTEND_INFO", "vip=1"), new Answer());
		WebView web = (WebView) find(openStarted(game), "wypay_webview");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		Map<String, String> created = server.received("pay/create_order_new").get(0);
		// The ampersand in the name and the equals sign in the extend value must arrive as they
		// were sent, without splitting the fields.
		assertEquals("Gems & Coins", created.get("product_name"));
		assertEquals("vip=1", created.get("extend"));
	}

	@Test
	public void wyPayOpensThePayScreenWhoseBackKeyAnswers() {
		Answer paid = new Answer();
		LittleSDK.WY_pay(game, new Intent().putExtra("ACCESS_TOKEN", "none").putExtra("EXTEND_INFO", ""), paid);
		ContainerActivity page = openStarted(game);
		// A full back key press, down then up, gives the same answer as the close button and
		// finishes the page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("close web pay", paid.success);
		assertTrue(page.isFinishing());
	}
}
