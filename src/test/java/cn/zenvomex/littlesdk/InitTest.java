/*
 * Checks LittleSDK.init with and without a network. Offline it fails with ERR_NETWORK and leaves
 * the server URL on the test server. Online it switches to the configured servers, reads the app
 * id and channel, and creates the local database. After initialising again, settings served from
 * the server must reach the screens: the agreement row, the real-name flag and message, and the
 * float button position.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InitTest extends SdkTestBase {

	@Test
	public void offlineAnswersNetworkErrorAndInitialisesNothing() {
		// A null active network is how the connectivity shadow reports being offline.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Answer init = new Answer();
		LittleSDK.init(game, false, init);
		// Checked straight after the call with no wait, so the offline failure must be reported
		// synchronously.
		assertEquals(Integer.valueOf(SDKError.ERR_NETWORK), init.failed);
		assertNull(init.success);
		assertEquals(server.url(), Constants.SERVER_URL_USE);
	}

	@Test
	public void onlineSetsTheServersAndTakesTheirSettings() {
		// The database is deleted first so that its existence afterwards shows init created it.
		File db = game.getDatabasePath("sjsdk.db");
		assertTrue(db.delete());
		Answer init = new Answer();
		LittleSDK.init(game, false, init);
		assertEquals("", init.success);
		assertEquals("https://www1001.sdkserver.example/", Constants.SERVER_URL_USE);
		assertEquals("https://juhesdk1001.aggregator.example/", Constants.JH_SERVER_URL_USE);
		assertEquals("app1001", LittleSDK.getAppId());
		assertEquals("ch39", LittleSDK.getAppChannel());
		assertTrue(db.exists());

		// the servers turn the agreement row off, the real-name check on and place the float button
		server.setUserAgreement(false);
		server.setAntiAddiction(true, "请完成实名认证");
		server.setFloatPosition(1, 0.25f);
		// Init moved the URLs to the configured hosts, so they are pointed at the test server
		// again before initialising anew.
		pointAtServer();
		GGodSdkImp.instance().initialize(game);
		// Waits for the second float position request, then lets remaining work finish before any
		// screen reads the settings.
		waitFor(() -> server.received("api/float_position").size() == 2);
		settle();

		ContainerActivity quick = open(new Intent(game, ContainerActivity.class).putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_QUICK_LOGIN));
		assertEquals(View.GONE, find(quick, "ll_quicklogin_useragent").getVisibility());
		assertTrue(GGodSdkImp.instance().getShiMingRenZhengFlag());
		ContainerActivity identity = open(new Intent(game, ContainerActivity.class).putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SJXY_IDENTITY));
		assertEquals("请完成实名认证", ((TextView) find(identity, "smrz_warn_msg")).getText().toString());

		// the server's place wins over the game's gravity (right, bottom)
		Intent show = new Intent().putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SETTINGS)
				.putExtra(Constants.GRAVITY, ProtocolKeys.GRAVITY_RIGHT | ProtocolKeys.GRAVITY_BOTTOM);
		LittleSDK.execute(game, show, new Answer());
		WindowManager.LayoutParams at = ShadowDialog.getLatestDialog().getWindow().getAttributes();
		assertEquals(0, at.x);
		// The server's place overrides the requested right and bottom gravity: x is 0 and y is a
		// quarter of the display height, for example 200 on a display 800 pixels high.
		assertEquals((int) (game.getWindowManager().getDefaultDisplay().getHeight() * 0.25f), at.y);
	}
}
