/*
 * Exercises the saved-accounts screen. With saved accounts, the SDK's login opens this screen
 * showing the first account, and a tapped row becomes the shown account and logs in. Deleting rows
 * removes them from the database and updates the shown name, and deleting the last row sends the
 * user to quick login and finishes the screen. Accounts are first registered on the server or
 * written straight into the local database.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class TouristViewTest extends SdkTestBase {

	@Test
	public void savedAccountsAreListedAndThePickedOneLogsIn() throws Exception {
		save("player01", "secret01");
		String id = save("player02", "secret02");
		Answer login = new Answer();
		LittleSDK.login(game, false, login);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Constants.FUNC_CODE_TOURIST, started.getIntExtra(Constants.FUNCTION_CODE, 0));
		ContainerActivity list = open(started);
		assertEquals("player01", shown(list));

		ListView rows = (ListView) find(list, "listview_default");
		// Position 1 is the second saved account, player02.
		rows.performItemClick(null, 1, 1);
		assertEquals("player02", shown(list));
		click(list, "defaultlogin");
		waitFor(login::done);
		JSONObject user = new JSONObject(login.success);
		// The id the server returned at registration must come back as the login's userid.
		assertEquals(id, user.getString("userid"));
		assertEquals("player02", user.getString("username"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void deletingRowsReplacesTheShownAccountAndTheLastGoesToQuickLogin() {
		UserDBManager db = UserDBManager.getInstance();
		// The third argument 1 stores a tourist, and 0 in the other two rows stores accounts; the
		// fourth argument, the bind flag, is 0 for all of them.
		db.addUserInfo("yk12345678", "0123456789abcdef", "1", "0");
		db.addUserInfo("player01", "secret01", "0", "0");
		db.addUserInfo("player02", "secret02", "0", "0");
		ContainerActivity list = open(new Intent(game, ContainerActivity.class)
				.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_TOURIST)
				.putExtra("account", new ArrayList<>(db.getAllUserInfo())));
		// The tourist's name is shown cut to six characters, so yk12345678 displays as yk1234.
		assertEquals("yk1234", shown(list));

		// Row 2 is player02, so deleting it leaves the shown tourist in place.
		delete(list, 2); // not the shown one
		assertEquals("yk1234", shown(list));
		assertEquals(List.of("yk12345678", "player01"), names());
		delete(list, 0); // the shown tourist
		assertEquals("player01", shown(list));
		assertEquals(List.of("player01"), names());
		// the replacement is an account: registering no longer binds the deleted tourist
		click(list, "defauleregister");
		// The default of true makes the check fail if the extra is missing, not only if it is
		// true.
		assertFalse(shadowOf(list).getNextStartedActivityForResult().intent.getBooleanExtra("tourist", true));

		delete(list, 0);
		// With no rows left, getAllUserInfo returns null rather than an empty list.
		assertNull(db.getAllUserInfo());
		assertEquals(Constants.FUNC_CODE_QUICK_LOGIN,
				shadowOf(list).getNextStartedActivity().getIntExtra(Constants.FUNCTION_CODE, 0));
		assertTrue(list.isFinishing());
	}

	private static String shown(ContainerActivity list) {
		return ((TextView) find(list, "tv_default")).getText().toString();
	}

	private static void delete(ContainerActivity list, int row) {
		ListView rows = (ListView) find(list, "listview_default");
		// A row view is requested from the adapter with no view to recycle, and the delete image
		// inside that view is clicked.
		rows.getAdapter().getView(row, null, rows).findViewById(
				list.getResources().getIdentifier("deleteImageView", "id", list.getPackageName())).performClick();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (UserInfo u : UserDBManager.getInstance().getAllUserInfo()) {
			names.add(u.username);
		}
		return names;
	}

	/** Registers the account on the server and saves it as a login does; returns its id. */
	private String save(String name, String password) throws Exception {
		// The id in the server's reply is what a later login of this account must return as
		// userid.
		String id = register(name, password).getString("id");
		// The arguments 0 and 0 store an account that is neither a tourist nor bound.
		UserDBManager.getInstance().addUserInfo(name, password, "0", "0");
		return id;
	}
}
