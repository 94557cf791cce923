/*
 * Checks that registering while logged in as a tourist binds that tourist instead of creating a
 * new account. The server must get a bind request naming the tourist and no register request. The
 * login answer must then carry the new name with the tourist's user id. Both tests first create a
 * tourist through quick login. The second test reorders the saved accounts so the tourist is
 * picked from second place in the list.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;

import android.widget.ListView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BindAccountTest extends SdkTestBase {

	@Test
	public void registeringInTouristModeBindsTheTouristAndLogsInWithTheNewName() throws Exception {
		JSONObject tourist = quickLogin();

		Answer login = new Answer();
		LittleSDK.login(game, false, login);
		ContainerActivity list = openStarted(game);
		bind(list, login, tourist);
		// the saved list now offers the bound account, not the tourist name the server no longer has
		List<UserInfo> saved = UserDBManager.getInstance().getAllUserInfo();
		assertEquals(1, saved.size());
		assertEquals("player01", saved.get(0).username);
		assertTrue(saved.get(0).isBind);
	}

	@Test
	public void theTouristPickedBelowAnAccountIsBoundToo() throws Exception {
		JSONObject tourist = quickLogin();
		// an account saved before the tourist comes first in the list
		UserDBManager db = UserDBManager.getInstance();
		UserInfo saved = db.getAllUserInfo().get(0);
		// Deleting the tourist row and adding it again after player02 puts it at position 1 in the
		// list, with its stored name and password kept.
		db.deleteTouristUserInfo();
		db.addUserInfo("player02", "secret02", "0", "0");
		db.addUserInfo(saved.username, saved.password, "1", "0");

		Answer login = new Answer();
		LittleSDK.login(game, false, login);
		ContainerActivity list = openStarted(game);
		((ListView) find(list, "listview_default")).performItemClick(null, 1, 1);
		bind(list, login, tourist);
	}

	/** Logs in as a new tourist through quick login; returns the login info. */
	private JSONObject quickLogin() throws Exception {
		Answer first = new Answer();
		LittleSDK.login(game, false, first);
		ContainerActivity quick = openStarted(game);
		click(quick, "quicklogin");
		waitFor(first::done);
		destroy(quick);
		return new JSONObject(first.success);
	}

	/** Registers player01 from the list, which binds the tourist, and logs in with it. */
	private void bind(ContainerActivity list, Answer login, JSONObject tourist) throws Exception {
		click(list, "defauleregister");
		IntentForResult[] started = new IntentForResult[1];
		ContainerActivity screen = openForResult(list, started);
		// Registering from the account list must start the register screen with the tourist extra
		// set to true.
		assertTrue(started[0].intent.getBooleanExtra("tourist", false));
		type(screen, "register_edit_user", "player01");
		type(screen, "register_edit_pwd", "secret01");
		type(screen, "register_edit_second", "secret01");
		click(screen, "register");
		waitFor(screen::isFinishing);
		// The first bind request must name the tourist as username and player01 as the new name,
		// and no register request may have been sent at all.
		Map<String, String> bind = server.received("oauth2/bind_username").get(0);
		assertEquals(tourist.getString("username"), bind.get("username"));
		assertEquals("player01", bind.get("bind_username"));
		assertTrue(server.received("oauth2/register").isEmpty());

		// Hands the finished register screen's result back to the list, and only then is the
		// pending login answer awaited.
		returnResult(list, started[0], screen);
		waitFor(login::done);
		JSONObject user = new JSONObject(login.success);
		assertEquals("player01", user.getString("username"));
		// The user id stays the tourist's, so the bound account keeps the tourist's identity under
		// the new name.
		assertEquals(tourist.getString("userid"), user.getString("userid"));
		assertTrue(list.isFinishing());
	}
}
