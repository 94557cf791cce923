/*
 * Drives a first login with no saved account through the quick-login screen and checks that it
 * registers one tourist on the server, stores it locally and answers the game. A second login then
 * offers the stored tourist and logs it in. Screens are opened from the intents the game activity
 * recorded, and the server counts requests per path, so the registration count is compared after
 * both logins.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class QuickLoginTest extends SdkTestBase {

	@Test
	public void firstLoginRegistersATouristThenTheSavedOneIsUsed() throws Exception {
		Answer login = new Answer();
		LittleSDK.login(game, false, login);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Constants.FUNC_CODE_QUICK_LOGIN, started.getIntExtra(Constants.FUNCTION_CODE, 0));

		Answer second = new Answer();
		LittleSDK.login(game, false, second);
		// While the first login is pending, another login is answered at once with the processing
		// error instead of opening a second screen.
		assertEquals(Integer.valueOf(SDKError.ERR_IS_PROCESSING), second.failed);

		ContainerActivity quick = open(started);
		// Back can't dismiss the login
		quick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		quick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Both halves of a back press have been sent, and the quick-login screen must still be
		// open.
		assertFalse(quick.isFinishing());
		click(quick, "quicklogin");
		waitFor(login::done);

		JSONObject user = new JSONObject(login.success);
		assertEquals(1, server.received("oauth2/fast_register_v04").size());
		List<UserInfo> saved = UserDBManager.getInstance().getAllUserInfo();
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).isTourist);
		assertEquals(user.getString("username"), saved.get(0).username);
		assertFalse(user.getString("accesstoken").isEmpty());
		assertTrue(quick.isFinishing());
		destroy(quick);

		// next time the saved tourist is offered and logs in again, without a new registration
		Answer again = new Answer();
		LittleSDK.login(game, false, again);
		ContainerActivity list = openStarted(game);
		click(list, "defaultlogin");
		waitFor(again::done);
		assertEquals(user.getString("userid"), new JSONObject(again.success).getString("userid"));
		// Still one registration, because the second login used the stored tourist.
		assertEquals(1, server.received("oauth2/fast_register_v04").size());
	}
}
