/*
 * Exercises LittleSDK's report and update calls against the test server. The role reports cover
 * creation, level, role login and logout. Update checks download the listed jars into the app's
 * libs directory. Error, loading and install reports are checked too, along with the failure codes
 * for a server that replies with an error object, with a non-JSON page or with 404. The getters
 * for version, manifest, device and server addresses are also covered. The first test also checks
 * that the role from the last role-login report goes with the next pay order.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DataReportsTest extends SdkTestBase {

	@Test
	public void roleReportsReachTheServerAndTheLastRoleGoesWithTheNextOrder() {
		Answer create = new Answer(), level = new Answer(), login = new Answer(), out = new Answer();
		LittleSDK.createRole("10001", "r1", "Hero", "7", create);
		LittleSDK.level("10001", "r2", "Sage", "8", "S8", "12", level);
		LittleSDK.rolelogin("10001", "r3", "Mage", "9", login);
		LittleSDK.dataLogout("10001", "6", out);
		// All four answers are awaited before any is checked, since they arrive through callbacks.
		waitFor(() -> create.done() && level.done() && login.done() && out.done());
		for (Answer a : new Answer[] { create, level, login, out }) {
			assertEquals("{\"ok\":\"1\"}", a.success);
		}
		// Besides the user id and gateway the game passed, the report must carry the app id and
		// the IMEI that the SDK supplies itself.
		Map<String, String> created = server.received("data/create_role").get(0);
		assertEquals("10001", created.get("user_id"));
		assertEquals("7", created.get("gateway"));
		assertEquals("app1001", created.get("app_id"));
		assertEquals(LittleSDK.getImei(), created.get("imei"));
		Map<String, String> levelled = server.received("data/role_level").get(0);
		assertEquals("r2 Sage 8 S8 12", String.join(" ", levelled.get("role_id"), levelled.get("role_name"),
				levelled.get("gateway"), levelled.get("server_name"), levelled.get("level")));
		assertEquals("9", server.received("data/role_login").get(0).get("gateway"));
		assertEquals("6", server.received("data/logout").get(0).get("gateway"));

		// The pay intent carries no role fields, yet the order must get role id, name and server
		// id from the last rolelogin call (r3, Mage, 9), not from createRole or level.
		LittleSDK.pay(game, new Intent().putExtra("EXTEND_INFO", ""), new Answer());
		// Opening the started pay screen is followed by the single create-order request awaited
		// below.
		openStarted(game);
		waitFor(() -> server.received("pay/create_order_new").size() == 1);
		Map<String, String> order = server.received("pay/create_order_new").get(0);
		assertEquals("r3 Mage 9", order.get("role_id") + " " + order.get("role_name") + " " + order.get("server_id"));
	}

	@Test
	public void checkUpdateErrorLoadingAndActive() throws Exception {
		// With no newer version set on the server, the check succeeds with an empty answer.
		Answer none = new Answer();
		LittleSDK.checkUpdate(game, none);
		waitFor(none::done);
		assertEquals("", none.success);

		// A fixed seed of 7 gives the same 2500 random bytes on every run, so the file on disk can
		// be compared byte for byte.
		byte[] pro = new byte[2500], extra = "extra v3.8.0".getBytes();
		new Random(7).nextBytes(pro);
		// Announcing V3.8.0 with two served jar URLs makes the check download both; the dialog
		// must end hidden, reading 100% with 2/2 files.
		server.setLatestVersion("V3.8.0", List.of(server.url() + "files/pro.jar", server.url() + "files/extra.jar"));
		server.serveFile("files/pro.jar", pro);
		server.serveFile("files/extra.jar", extra);
		Answer update = new Answer();
		LittleSDK.checkUpdate(game, update);
		waitFor(update::done);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SDKLoader.DownloadDialog);
		assertEquals("", update.success);
		assertFalse(dialog.isShowing());
		assertEquals("正在更新SDK 100% 2/2", ((SDKLoader.DownloadDialog) dialog).textView.getText().toString());
		// Each download is stored in the private libs directory under the last path segment of its
		// URL.
		File libs = game.getDir("libs", Context.MODE_PRIVATE);
		assertArrayEquals(pro, Files.readAllBytes(new File(libs, "pro.jar").toPath()));
		assertArrayEquals(extra, Files.readAllBytes(new File(libs, "extra.jar").toPath()));

		// a listed url that the server answers with 404
		server.setLatestVersion("V3.8.1", List.of(server.url() + "files/gone.jar"));
		// One listed file answering 404 fails the check with ERR_UPDATE_FAILED, and no file of
		// that name is left in libs.
		Answer missing = new Answer();
		LittleSDK.checkUpdate(game, missing);
		waitFor(missing::done);
		assertEquals(Integer.valueOf(SDKError.ERR_UPDATE_FAILED), missing.failed);
		assertFalse(new File(libs, "gone.jar").exists());

		Answer error = new Answer(), loading = new Answer();
		LittleSDK.error(game, "crash-in-main", error);
		LittleSDK.loading(loading);
		waitFor(() -> error.done() && loading.done());
		assertEquals("crash-in-main", server.received("data/error").get(0).get("log"));
		assertEquals("app1001", server.received("data/loading").get(0).get("app_id"));
		assertNotNull(error.success);
		assertNotNull(loading.success);

		// After a successful install report a second active call sends nothing, so the count stays
		// 1; settle gives a second request time to arrive before counting.
		LittleSDK.active();
		waitFor(() -> server.received("data/install").size() == 1);
		settle();
		LittleSDK.active();
		settle();
		assertEquals(1, server.received("data/install").size());
	}

	@Test
	public void failedRepliesAnswerFailed() {
		// the stand-in answers user/me without a token with {"error":..}, usercenter/index with a page
		Constants.SERVER_URL_USE = server.url() + "user/me?";
		// With the base URL on a path that replies with an error object, the error report fails
		// with ERR_HTTP_REQUEST while checkUpdate reports ERR_UPDATE_FAILED.
		Answer error = new Answer(), update = new Answer();
		LittleSDK.error(game, "log", error);
		LittleSDK.checkUpdate(game, update);
		waitFor(() -> error.done() && update.done());
		assertEquals(Integer.valueOf(SDKError.ERR_HTTP_REQUEST), error.failed);
		assertEquals(Integer.valueOf(SDKError.ERR_UPDATE_FAILED), update.failed);

		// A page that is not JSON fails both calls with the same two codes as the error object.
		Constants.SERVER_URL_USE = server.url() + "usercenter/index?";
		Answer loading = new Answer(), notJson = new Answer();
		LittleSDK.loading(loading);
		LittleSDK.checkUpdate(game, notJson);
		waitFor(() -> loading.done() && notJson.done());
		assertEquals(Integer.valueOf(SDKError.ERR_HTTP_REQUEST), loading.failed);
		assertEquals(Integer.valueOf(SDKError.ERR_UPDATE_FAILED), notJson.failed);

		// an install report that got no answer (404) is sent again next time
		Constants.SERVER_URL_USE = server.url() + "none/";
		// The second active call below must actually reach the server, so its request is awaited
		// rather than counted after settle.
		LittleSDK.active();
		waitFor(() -> server.received("none/data/install").size() == 1);
		settle();
		LittleSDK.active();
		waitFor(() -> server.received("none/data/install").size() == 2);
	}

	@Test
	public void gettersGiveTheVersionManifestDeviceAndBuildValues() {
		assertEquals("V3.7.4", LittleSDK.getVersion());
		assertEquals("app1001", LittleSDK.getAppId());
		assertEquals(APP_KEY, LittleSDK.getAppKey());
		assertEquals(PRIVATE_KEY, LittleSDK.getAppPrivateKey());
		assertEquals("ch39", LittleSDK.getAppChannel());
		assertEquals(Build.MODEL, LittleSDK.getModel());
		assertTrue(LittleSDK.getOS().endsWith(Build.VERSION.RELEASE));
		String imei = LittleSDK.getImei();
		assertFalse(imei.isEmpty());
		// A new GGodSdkImp initialised on the same context must give the same IMEI, so the value
		// stays stable across instances.
		GGodSdkImp again = new GGodSdkImp();
		again.initialize(game);
		assertEquals(imei, again.getImei());
	}

	@Test
	public void serverAddressesComeFromJuheConfig() {
		Constants.initHttpsUrl(game);
		// juhe_config.xml ships JuHe_AppId 1001
		assertEquals("https://www1001.sdkserver.example/", Constants.SERVER_URL_USE);
		assertEquals("https://juhesdk1001.aggregator.example/", Constants.JH_SERVER_URL_USE);
	}
}
