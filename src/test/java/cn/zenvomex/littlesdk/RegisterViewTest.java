/*
 * Tests the registration screen in two ways. Reached from the quick-login screen, a valid form
 * registers, saves and reports the account, and its result handed back completes the game's
 * pending login. Opened directly, each invalid form shows its own toast, and no registration
 * request reaches the server.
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

public class RegisterViewTest extends SdkTestBase {

	@Test
	public void aNewAccountIsRegisteredSavedReportedAndLoggedIn() throws Exception {
		Answer login = new Answer();
		LittleSDK.login(game, false, login);
		ContainerActivity quick = openStarted(game);
		click(quick, "register");
		IntentForResult[] started = new IntentForResult[1];
		ContainerActivity screen = openForResult(quick, started);
		assertEquals(Constants.FUNC_CODE_REGISTER, started[0].intent.getIntExtra(Constants.FUNCTION_CODE, 0));

		fill(screen, "player01", "secret01", "secret01");
		click(screen, "register");
		// Idling the looper until the screen finishes gives the request thread time to reply
		// before the server and the database are checked.
		waitFor(screen::isFinishing);
		assertEquals(1, server.received("oauth2/register").size());
		List<UserInfo> saved = UserDBManager.getInstance().getAllUserInfo();
		assertEquals(1, saved.size());
		assertEquals("player01", saved.get(0).username);
		assertFalse(saved.get(0).isTourist);

		// The result is handed back to the quick-login screen by hand before the login answer is
		// awaited. The answer's userid must match the user_id of the data/register report.
		returnResult(quick, started[0], screen);
		waitFor(login::done);
		JSONObject user = new JSONObject(login.success);
		assertEquals("player01", user.getString("username"));
		assertEquals(user.getString("userid"), server.received("data/register").get(0).get("user_id"));
		assertTrue(quick.isFinishing());
	}

	@Test
	public void eachRuleShowsItsMessageAndSendsNothing() {
		ContainerActivity screen = open(new Intent(game, ContainerActivity.class)
				.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_REGISTER));
		// The empty-field message is a literal, while the two length messages come from string
		// resources.
		String empty = "账号或密码不能为空", nameLength = string(screen, "zenvomex_username_length_too_short"),
				pwdLength = string(screen, "zenvomex_password_length_too_short");
		// Each row holds the name, password, repeated password and expected toast. Lengths are
		// probed on both sides: play1 and sec01 have 5 characters, and the two 21-character values
		// are too long. The all-digit names, of 8 and 11 digits, get the digits-only message.
		String[][] cases = {
				{ "", "secret01", "secret01", empty },
				{ "player01", "", "", empty },
				{ "player01", "secret01", "secret02", "对不起你两次输入的密码不匹配" },
				{ "12345678", "secret01", "secret01", "账号不能为纯数字" },
				{ "13800138000", "secret01", "secret01", "账号不能为纯数字" },
				{ "play1", "secret01", "secret01", nameLength },
				{ "player0123456789abcde", "secret01", "secret01", nameLength },
				{ "player_01", "secret01", "secret01", string(screen, "zenvomex_username_have_wrong_element") },
				{ "player01", "sec01", "sec01", pwdLength },
				{ "player01", "secret0123456789abcde", "secret0123456789abcde", pwdLength } };
		for (String[] c : cases) {
			// Resetting first makes a case that shows no toast fail with null, instead of passing
			// on the previous case's text.
			ShadowToast.reset();
			fill(screen, c[0], c[1], c[2]);
			click(screen, "register");
			// The joined row is the assertion message, so a failure names its case.
			assertEquals(String.join("/", c), c[3], ShadowToast.getTextOfLatestToast());
		}
		fill(screen, "player01", "secret01", "secret01");
		// With otherwise valid input, clicking the agreement control before submitting must block
		// registration with the agreement toast.
		click(screen, "sanjiu_bt_agree_3");
		click(screen, "register");
		assertEquals(string(screen, "sanjiu_agree_toast"), ShadowToast.getTextOfLatestToast());
		// settle idles the looper 30 times, 10 ms apart, so any request that was started has time
		// to arrive before the server is checked.
		settle();
		assertTrue(server.received("oauth2/register").isEmpty());
		assertFalse(screen.isFinishing());
	}

	private static void fill(ContainerActivity screen, String name, String password, String again) {
		type(screen, "register_edit_user", name);
		type(screen, "register_edit_pwd", password);
		type(screen, "register_edit_second", again);
	}
}
