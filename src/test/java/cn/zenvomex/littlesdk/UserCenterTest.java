/*
 * Opens the user centre through bindPhone with a token and checks that the page URL carries the
 * token. It then calls the page's JavaScript bridge directly: a title message sets the screen's
 * title, and a logout message reaches the logout callback and finishes the screen.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.view.SJHYUserCenterWebView;

import org.junit.Test;

public class UserCenterTest extends SdkTestBase {

	@Test
	public void theCentreLoadsWithTheTokenAndItsPageSetsTheTitleAndLogsOut() {
		Answer loggedOut = new Answer();
		LittleSDK.setLogoutCallback(loggedOut);
		Answer opened = new Answer();
		LittleSDK.bindPhone(game, new Intent().putExtra(Constants.ACCESS_TOKEN, "tok42"), opened);
		ContainerActivity centre = openStarted(game);
		WebView web = (WebView) find(centre, "sjhy_usercenter_webview");
		assertEquals(server.url() + "usercenter/index?access_token=tok42", shadowOf(web).getLastLoadedUrl());

		// The bridge registered under the name android is fetched so that its methods can be
		// called as the page's script would call them.
		SJHYUserCenterWebView page = (SJHYUserCenterWebView) shadowOf(web).getJavascriptInterface("android");
		page.startTitle("{\"title\":\"账号安全\"}");
		assertEquals("账号安全", ((TextView) find(centre, "sjhy_usercenter_title")).getText().toString());
		assertNull(loggedOut.success);

		page.startLoginOut("logout");
		assertEquals("logout", loggedOut.success);
		assertTrue(centre.isFinishing());
	}
}
