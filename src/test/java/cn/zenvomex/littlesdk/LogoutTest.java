package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;

import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import org.json.JSONObject;
import org.junit.Test;

public class LogoutTest extends SdkTestBase {

	@Test
	public void logoutEndsTheAccountsTokenOnTheServer() throws Exception {
		String token = token("leaver01");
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

	private static JSONObject me(String token) throws Exception {
		String[] reply = new String[1];
		WebAPI.getInstance().sanjiuUserMe(token, content -> reply[0] = content);
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	/** Registers and logs in an account; returns its access token. */
	private String token(String name) throws Exception {
		String[] info = new String[1];
		InnerCallback cb = new InnerCallback() {
			public void onSuccess(String s) { info[0] = s; }
			public void onFailed(String error) { fail(error); }
		};
		LittleApiImp.register(name, "abc123", cb);
		waitFor(() -> info[0] != null);
		info[0] = null;
		LittleApiImp.login(name, "abc123", false, false, cb);
		waitFor(() -> info[0] != null);
		return new JSONObject(info[0]).getString("accesstoken");
	}
}
