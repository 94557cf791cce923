/*
 * Checks the account login screen. Reached from quick login, a correct login answers with the
 * registered user id and name and saves the account as not a tourist. It also closes both screens.
 * Missing fields and an unticked agreement are rejected with toasts before any request. A wrong
 * password shows the server's error, keeps the screen open and saves nothing.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;

import android.content.Intent;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class LoginViewTest extends SdkTestBase {

	@Test
	public void anAccountLogsInFromQuickLoginAndIsSaved() throws Exception {
		String id = register("player01", "secret01").optString("id");
		Answer login = new Answer();
		LittleSDK.login(game, false, login);
		ContainerActivity quick = openStarted(game);
		click(quick, "login");
		IntentForResult[] started = new IntentForResult[1];
		ContainerActivity screen = openForResult(quick, started);
		assertEquals(Constants.FUNC_CODE_LOGIN, started[0].intent.getIntExtra(Constants.FUNCTION_CODE, 0));

		type(screen, "edit_user", "player01");
		type(screen, "edit_pwd", "secret01");
		click(screen, "login");
		waitFor(login::done);

		JSONObject user = new JSONObject(login.success);
		assertEquals(id, user.getString("userid"));
		assertEquals("player01", user.getString("username"));
		List<UserInfo> saved = UserDBManager.getInstance().getAllUserInfo();
		assertEquals(1, saved.size());
		assertEquals("player01", saved.get(0).username);
		assertFalse(saved.get(0).isTourist);
		assertTrue(screen.isFinishing());
		// The quick-login screen finishes only after the login screen's result is handed back to
		// it.
		returnResult(quick, started[0], screen);
		assertTrue(quick.isFinishing());
	}

	@Test
	public void emptyFieldsAndUntickedAgreementSendNothingAndAWrongPasswordShowsTheServersError() throws Exception {
		register("player01", "secret01");
		ContainerActivity screen = open(new Intent(game, ContainerActivity.class)
				.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_LOGIN));
		click(screen, "login");
		assertEquals(string(screen, "zenvomex_no_account"), ShadowToast.getTextOfLatestToast());
		type(screen, "edit_user", "player01");
		click(screen, "login");
		assertEquals(string(screen, "zenvomex_no_password"), ShadowToast.getTextOfLatestToast());
		type(screen, "edit_pwd", "secret01");
		// The agreement box starts ticked, so this click unticks it; the same click below ticks it
		// again.
		click(screen, "sanjiu_bt_agree_1");
		click(screen, "login");
		assertEquals(string(screen, "sanjiu_agree_toast"), ShadowToast.getTextOfLatestToast());
		settle();
		// settle runs first so that a login request, had one been sent, would already show up.
		assertTrue(server.received("oauth2/login").isEmpty());

		click(screen, "sanjiu_bt_agree_1");
		type(screen, "edit_pwd", "wrong001");
		click(screen, "login");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// Nothing is saved after the failed login, and getAllUserInfo then gives null rather than
		// an empty list.
		assertNull(UserDBManager.getInstance().getAllUserInfo());
	}
}
