/*
 * Drives AnalyticsJuhe39 end to end. A JuHe channel container is created and registered with
 * JuHeSdk, a channel login is completed through its screen, and then role events are logged. The
 * test server must get exactly one request each at data/create_role, data/role_login and
 * data/role_level. Each request must carry fields merged from earlier events as well as its own.
 * SdkTestBase supplies game, server, click, openStarted, waitFor and settle.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.*;

import cn.zenvomex.littlesdk.SdkTestBase;

import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.container.JuHeSdkContainer_39;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeGameData;

import java.util.Hashtable;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;

public class AnalyticsJuhe39Test extends SdkTestBase {

	/**
	 * Builds a table from alternating keys and values, so params("zoneId", "4") gives {zoneId=4};
	 * an odd count throws ArrayIndexOutOfBoundsException on the last key, and a null throws from
	 * Hashtable.put.
	 */
	private static Hashtable<String, String> params(String... kv) {
		Hashtable<String, String> table = new Hashtable<>();
		for (int i = 0; i < kv.length; i += 2) {
			table.put(kv[i], kv[i + 1]);
		}
		return table;
	}

	@Test
	public void roleEventsSubmitTheMergedGameData() {
		AnalyticsJuhe39._cachedData = new JuHeGameData(); // static: left over from other tests
		JuHeSdkContainer_39 container = new JuHeSdkContainer_39();
		container.onCreate(game);
		JuHeSdk.getInstance().init(game, container);
		// the reports carry the channel user: role events come after the login
		ChannelUserInfo[] user = new ChannelUserInfo[1];
		container.doChannelLogin(new OnChannelLoginCallback() {
			public void onLoginSuccess(ChannelUserInfo info) {
				user[0] = info;
			}
			public void onLoginFailed(String code, String msg, String ext) {
			}
			public void onLogoutSuccess(String msg) {
			}
		});
		// Only after this tap on the started screen does onLoginSuccess fill user[0], which the
		// wait below polls.
		click(openStarted(game), "quicklogin");
		waitFor(() -> user[0] != null);
		AnalyticsJuhe39 analytics = new AnalyticsJuhe39(game);

		analytics.logEvent("OnRoleCreated", params("roleId", "r1", "roleName", "Hero", "roleLevel", "1", "zoneId", "3", "zoneName", "S3"));
		analytics.logEvent("OnRoleLogined", params("zoneId", "4"));
		// other events only merge: nothing is sent for them
		analytics.logEvent("OnShopOpened", params("roleName", "King"));
		analytics.logEvent("OnRoleLevelup", params("roleLevel", "2"));
		BooleanSupplier eachOnce = () -> Stream.of("data/create_role", "data/role_login", "data/role_level")
				.allMatch(path -> server.received(path).size() == 1);
		waitFor(eachOnce);
		// Checking again after settling catches a second submission that arrives late, which the
		// first wait alone would miss.
		settle();
		assertTrue(eachOnce.getAsBoolean());

		assertEquals("10001", server.received("data/create_role").get(0).get("user_id"));
		assertEquals("3", server.received("data/create_role").get(0).get("gateway"));
		assertEquals("4", server.received("data/role_login").get(0).get("gateway"));
		// Worked merge: level 2 comes from OnRoleLevelup, role_id r1 from OnRoleCreated and
		// role_name King from OnShopOpened. Gateway 4 comes from OnRoleLogined, overriding 3, and
		// server_name S3 survives because no later event set zoneName.
		Map<String, String> level = server.received("data/role_level").get(0);
		assertEquals("2", level.get("level"));
		assertEquals("r1", level.get("role_id"));
		assertEquals("King", level.get("role_name"));
		assertEquals("4", level.get("gateway"));
		assertEquals("S3", level.get("server_name"));
	}
}
