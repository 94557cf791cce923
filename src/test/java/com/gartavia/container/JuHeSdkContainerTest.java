/*
 * Drives the channel container through the aggregator's interface, as a host game would. Before
 * each test, the aggregator is given the container, onCreate runs and channel init is requested.
 * Every callback the container makes is appended to events as a short string, so the tests compare
 * the order and content of the answers. The helpers open the screens the container starts and fill
 * them in. The server's record of request paths and parameters shows what was sent.
 */
package com.gartavia.container;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import cn.zenvomex.littlesdk.SdkTestBase;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.FloatDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;
import cn.zenvomex.littlesdk.imp.middle.view.SJHYUserCenterWebView;

import com.gartavia.callback.*;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class JuHeSdkContainerTest extends SdkTestBase {
	/**
	 * Field initialisers run for each test instance, so every test has its own container, events
	 * list and user.
	 */
	private final JuHeSdkContainer_39 container = new JuHeSdkContainer_39();
	private final List<String> events = new ArrayList<>();
	/**
	 * Set by onLoginSuccess; login waits until it is no longer null.
	 */
	private ChannelUserInfo user;

	/** The aggregator's callbacks, recorded in order. */
	private final Channel channel = new Channel();

	class Channel implements OnInitCallBack, OnChannelLoginCallback, OnLogoutCallBack, OnPayCallBack, OnShiMingCallBack, OnAppExitCallBack {
		public void onInitSuccess(String msg) {
			// As soon as init answers, the SDK's server URL fields are pointed at the test server,
			// so requests made after init reach it.
			pointAtServer();
			events.add("init");
		}
		public void onInitFailed(String code, String msg, String ext) {
			events.add("initFailed " + code);
		}
		public void onLoginSuccess(ChannelUserInfo info) {
			user = info;
			events.add("login " + info.getChannel_userid());
		}
		public void onLoginFailed(String code, String msg, String ext) {
			events.add("loginFailed " + code);
		}
		public void onLogoutSuccess(String msg) {
			events.add("logout " + msg);
		}
		public void onPaySuccess(String msg) {
			events.add("paid " + msg);
		}
		public void onPayFailed(String code, String msg, String ext) {
			events.add("payFailed " + code);
		}
		public void onShiMingResult(String result) {
			events.add("shiMing " + result);
		}
		public void GameExit() {
			events.add("exit");
		}
	}

	@Before
	public void hostStarts() {
		// These are called in the order a host game uses: hand over the container, then onCreate,
		// then channel init with the recording callbacks.
		JuHeSdk.getInstance().init(game, container);
		container.onCreate(game);
		container.doChannelInit(game, channel);
	}

	private String last() {
		// Throws if nothing has been recorded, which makes a missing answer fail the test.
		return events.get(events.size() - 1);
	}

	private void login() {
		container.doChannelLogin(channel);
		// With no saved account, the channel login starts the quick-login screen, whose button
		// registers a tourist.
		click(openStarted(game), "quicklogin");
		waitFor(() -> user != null);
	}

	private static Dialog floatButton() {
		Dialog shown = ShadowDialog.getLatestDialog();
		// The latest dialog must be the float button, so any dialog shown after it makes this
		// fail.
		assertTrue(shown instanceof FloatDialog);
		return shown;
	}

	private ContainerActivity pay(String roleId) {
		JuHePayInfo info = new JuHePayInfo();
		info.setProductName("Gems");
		info.setProductId("p60");
		info.setProductPrice("6");
		info.setServerId("3");
		JuHeSdk.getInstance().doJuHePay(info, channel);
		Intent started = shadowOf(game).getNextStartedActivity();
		// Before any role is reported, the container passes a null role id.
		assertEquals(roleId, started.getStringExtra("ROLE_ID"));
		ContainerActivity screen = open(started);
		// The order is created by a request from the pay screen, so it is awaited after the screen
		// opens. Its app_order_id must equal the order id the aggregator put into the pay info.
		waitFor(() -> server.received("pay/create_order_new").size() == 1);
		assertEquals(info.getJuHeOrderId(), server.received("pay/create_order_new").get(0).get("app_order_id"));
		return screen;
	}

	@Test
	public void initChecksForUpdatesAndAUserCentreLogoutReachesTheGame() {
		assertEquals("[init]", events.toString());
		waitFor(() -> server.received("sdk/check_update").size() == 1);
		assertEquals("V3.7.4", server.received("sdk/check_update").get(0).get("version"));

		container.doChannelLogin(channel);
		// Defaulting to true means the container must pass IS_LANDSCAPE explicitly as false.
		assertFalse(shadowOf(game).getNextStartedActivity().getBooleanExtra("IS_LANDSCAPE", true));
		ContainerActivity centre = open(new Intent(game, ContainerActivity.class).putExtra("FUNCTION_CODE", 22));
		WebView page = (WebView) find(centre, "sjhy_usercenter_webview");
		((SJHYUserCenterWebView) shadowOf(page).getJavascriptInterface("android")).startLoginOut("logout");
		// The logout from the page reaches the game with the message logout success.
		assertEquals("logout logout success", last());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void loginGivesTheChannelUserAndShowsTheFloatButton() {
		login();
		UserInfo saved = UserDBManager.getInstance().getAllUserInfo().get(0);
		assertEquals("10001", user.getChannel_userid());
		assertEquals(saved.username, user.getChannel_username());
		// The game's channel token must be the access token the container sent to user/me.
		assertEquals(server.received("user/me").get(0).get("access_token"), user.getChannel_token());
		assertEquals("39sdk", user.getChannel_deviceid());
		assertTrue(floatButton().isShowing());
		// The phone check arrives after login, so it is awaited; it must carry the token the game
		// received.
		waitFor(() -> server.received("user/check_phone").size() == 1);
		assertEquals(user.getChannel_token(), server.received("user/check_phone").get(0).get("access_token"));
	}

	@Test
	public void payCreatesTheOrderAndClosingAnswersSuccess() {
		login();
		ContainerActivity screen = pay(null);
		Map<String, String> order = server.received("pay/create_order_new").get(0);
		// The pay info's price and server id are sent as account and gateway.
		assertEquals("6", order.get("account"));
		assertEquals("3", order.get("gateway"));
		assertEquals("p60", order.get("product_id"));
		assertEquals("10001", order.get("user_id"));
		assertEquals(user.getChannel_token(), order.get("access_token"));
		click(screen, "wypay_bt_close");
		// Closing the pay screen answers the game with success, not failure.
		assertEquals("paid close web pay", last());
		// nothing in the SDK answers a pay with onFailed, so onPayFailed cannot be reached
	}

	@Test
	public void roleReportsReachTheSdkAndOtherTypesOnlyKeepTheRole() {
		login();
		JuHeGameData role = new JuHeGameData();
		role.setRoleId("r1");
		role.setRoleName("Hero");
		role.setRoleLevel("1");
		role.setServerId("3");
		role.setServerName("S3");
		JuHeSdk.getInstance().doJuHeSubmitGameData(role, "createRole");
		role.setRoleLevel("2");
		JuHeSdk.getInstance().doJuHeSubmitGameData(role, "levelUp");
		JuHeSdk.getInstance().doJuHeSubmitGameData(role, "enterServer");
		// Each of the three report paths must receive exactly one request; the level report
		// carries level 2, which was set before levelUp.
		BooleanSupplier eachOnce = () -> Stream.of("data/create_role", "data/role_login", "data/role_level")
				.allMatch(path -> server.received(path).size() == 1);
		waitFor(eachOnce);
		assertEquals("10001", server.received("data/create_role").get(0).get("user_id"));
		assertEquals("3", server.received("data/role_login").get(0).get("gateway"));
		Map<String, String> level = server.received("data/role_level").get(0);
		assertEquals("2", level.get("level"));
		assertEquals("r1", level.get("role_id"));
		assertEquals("Hero", level.get("role_name"));
		assertEquals("S3", level.get("server_name"));

		role.setRoleId("r2");
		// exitServer sends no report: the counts are unchanged after settle. The container still
		// keeps r2, as the pay intent below shows.
		JuHeSdk.getInstance().doJuHeSubmitGameData(role, "exitServer");
		settle();
		assertTrue(eachOnce.getAsBoolean());
		// the container passes its kept role to the pay screen; the order carries the SDK's reported one
		pay("r2");
		assertEquals("r1", server.received("pay/create_order_new").get(0).get("role_id"));
		assertEquals("Hero", server.received("pay/create_order_new").get(0).get("role_name"));
	}

	@Test
	public void floatLogoutExitRealNameAndLifecycle() {
		login();
		Dialog first = floatButton();
		// Showing the float again replaces the dialog: the new one shows, and the first is
		// dismissed.
		container.doChannelShowFloat(game);
		Dialog second = floatButton();
		assertTrue(second != first && second.isShowing() && !first.isShowing());
		container.doChannelHideFloat();
		assertFalse(second.isShowing());
		container.doChannelShowFloat();
		// Pause and then resume leave the float showing; onDestroy then hides it.
		container.onPause(game);
		container.onResume(game);
		assertTrue(floatButton().isShowing());
		container.onDestroy(game);
		assertFalse(floatButton().isShowing());

		container.doChannelShowFloat();
		// Logout and switch account both answer through the logout callback with the same message
		// and hide the float.
		container.doChannelLogout(channel);
		assertEquals("logout channel 39sdk logout", last());
		assertFalse(floatButton().isShowing());
		container.doChannelShowFloat();
		// Clearing first means that, if switching records nothing, last fails on an empty list
		// instead of finding the logout's message.
		events.clear();
		container.doChannelSwitchAccount(channel);
		assertEquals("logout channel 39sdk logout", last());
		assertFalse(floatButton().isShowing());
		container.doChannelAppExit(channel);
		assertEquals("exit", last());

		// an adult passes, a minor (anti-addiction notice) fails: flags 1 and 3 answer the login, 2 and 4 the real-name callback
		String adult = "110101199001011234";
		// The birth year follows the six-digit area prefix, so the current year minus 10 gives a
		// ten-year-old holder.
		String minor = "110101" + (LocalDate.now().getYear() - 10) + "01011234";
		events.clear();
		// Each flag is tried with the adult and then the minor. Flag 1 gives login 10001 and
		// loginFailed 1, flag 2 gives shiMing success and shiMing fail, and flags 3 and 4 repeat
		// this.
		for (int flag = 1; flag <= 4; flag++) {
			realName(flag, adult);
			realName(flag, minor);
		}
		assertEquals("[login 10001, loginFailed 1, shiMing success, shiMing fail, "
				+ "login 10001, loginFailed 1, shiMing success, shiMing fail]", events.toString());
	}

	private void realName(int flag, String idNumber) {
		// The answer count and latest alert are taken before the call, so the wait below can tell
		// whether an answer arrived or a new notice appeared.
		int answers = events.size();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		container.doChannelShiMing(flag, channel);
		Intent started = shadowOf(game).getNextStartedActivity();
		// The identity screen is started with the logged-in user's token.
		assertEquals(user.getChannel_token(), started.getStringExtra("ACCESS_TOKEN"));
		ContainerActivity screen = open(started);
		type(screen, "sj_identity_edit_name", "Zhang");
		type(screen, "sj_identity_edit_number", idNumber);
		click(screen, "sj_identity_confirm");
		// Either change ends the wait: an adult is answered directly, and a minor first gets a new
		// alert.
		waitFor(() -> events.size() > answers || ShadowAlertDialog.getLatestAlertDialog() != notice);
		if (events.size() == answers) { // a minor: the anti-addiction notice answers once confirmed
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Whatever the answer, the identity screen must finish.
		waitFor(screen::isFinishing);
	}
}
