/*
 * Checks LittleSDK.logout. It answers success, and afterwards the account's token no longer works
 * on the server. An unknown user or an unreachable server path fails with ERR_HTTP_REQUEST. The me
 * helper asks the server for the token's user and parses the reply as JSON.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;

import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;

import org.json.JSONObject;
import org.junit.Test;

public class LogoutTest extends SdkTestBase {

	@Test
	public void logoutEndsTheAccountsTokenOnTheServer() throws Exception {
		String token = logIn("leaver01").getString("accesstoken");
		// The token works before logout, so the error afterwards comes from the logout call.
		assertFalse(me(token).has("error"));

		Answer out = new Answer();
		LittleSDK.logout("leaver01", out);
		waitFor(out::done);
		assertEquals("", out.success);
		assertTrue(me(token).has("error"));
	}

	@Test
	public void anUnknownUserFails() {
		Answer out = new Answer();
		LittleSDK.logout("nobody99", out);
		waitFor(out::done);
		assertEquals(Integer.valueOf(SDKError.ERR_HTTP_REQUEST), out.failed);
	}

	@Test
	public void aServerThatCannotAnswerFails() {
		Constants.SERVER_URL_USE = server.url() + "gone/";
		Answer out = new Answer();
		LittleSDK.logout("leaver02", out);
		waitFor(out::done);
		assertEquals(Integer.valueOf(SDKError.ERR_HTTP_REQUEST), out.failed);
	}

	private static JSONObject me(String token) throws Exception {
		String[] reply = new String[1];
		WebAPI.getInstance().sanjiuUserMe(token, content -> reply[0] = content);
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}
}
