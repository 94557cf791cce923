/*
 * Starts CrashBugly on a Robolectric activity and checks what reaches Bugly: the app id and
 * version it is initialised with, the user id and user data, custom log lines, and Lua errors.
 * Each JSONObject argument carries its values as Param1 and Param2. The log assertions read
 * Bugly's own debug output from ShadowLog.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashBuglyTest {

	private static JSONObject params(String first, String second) throws Exception {
		return new JSONObject().put("Param1", first).put("Param2", second);
	}

	/**
	 * Matches by suffix, so whatever precedes the message in the logged line is ignored.
	 */
	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.endsWith(message));
	}

	@Test
	public void startsBuglyAndPassesUserDataLogsAndLuaErrors() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(game);
		CrashBugly crash = new CrashBugly(game);
		assertEquals("bugly39app", CrashReport.getAppID());
		assertEquals("1.4.0(27)", CrashReport.getAppVer());

		// Bugly's own debug switches (what initCrashReport's isDebug sets): its log shows what reaches it
		com.tencent.bugly.proguard.al.c = true;
		com.tencent.bugly.proguard.p.c = true;
		crash.setUserIdentifier("10001");
		crash.setUserData(params("vip", "3"));
		crash.setlog(params("battle", "boss defeated"));
		// The expected CrashReport line puts the Boss.lua frame's bracketed file before the
		// message, skipping the [C] frame above it.
		crash.reportException(params("attempt to call a nil value", "stack traceback:\n\t[C]: in function 'error'\n"
				+ "\t[string \"src/app/Boss.lua\"]:12: in function 'hit'\n\t[string \"main.lua\"]:3: in main chunk"));
		// without a "file]:" frame the message is the location
		crash.reportException(params("out of memory", "no frames"));
		// Runs the work queued on the main looper, so anything posted there has finished before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("10001", CrashReport.getUserId());
		assertEquals("3", CrashReport.getUserData(game, "vip"));
		assertTrue(logged("battle", "boss defeated"));
		assertTrue(logged("CrashReport", "[string \"src/app/Boss.lua\"] attempt to call a nil value"));
		// With no frame, the location and the message are both "out of memory", hence the doubled
		// text.
		assertTrue(logged("CrashReport", "crash out of memory out of memory"));
	}
}
