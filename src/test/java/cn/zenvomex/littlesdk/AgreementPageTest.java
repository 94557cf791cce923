/*
 * Checks that each login-related screen links to the agreement web page. Each of four screen codes
 * is opened with one saved account, and the test clicks that screen's agreement link. The screen
 * it starts must carry the agreement web view code and must have loaded a URL. Its close button
 * must then finish it.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AgreementPageTest extends SdkTestBase {

	@Test
	public void eachScreensAgreementLinkOpensThePageAndCloseFinishesIt() {
		UserInfo saved = new UserInfo();
		saved.setUsername("player01");
		saved.setPassword("secret01");
		// Pairs each screen's function code with the id of the agreement link on that screen,
		// because the ids differ from layout to layout.
		Object[][] links = {
				{ Constants.FUNC_CODE_LOGIN, "sanjiu_agree2_1" },
				{ Constants.FUNC_CODE_QUICK_LOGIN, "sanjiu_agree2" },
				{ Constants.FUNC_CODE_REGISTER, "sanjiu_agree2_3" },
				{ Constants.FUNC_CODE_TOURIST, "sanjiu_agree2_2" } };
		for (Object[] link : links) {
			ContainerActivity from = open(new Intent(game, ContainerActivity.class)
					.putExtra(Constants.FUNCTION_CODE, (int) link[0])
					.putExtra("account", new ArrayList<>(List.of(saved))));
			click(from, (String) link[1]);
			// openForResult fills this one-slot array with the intent the link started, so the
			// function code it carried can be checked.
			IntentForResult[] started = new IntentForResult[1];
			ContainerActivity page = openForResult(from, started);
			assertEquals(Constants.FUNC_CODE_SJXY_WEBVIEW, started[0].intent.getIntExtra(Constants.FUNCTION_CODE, 0));
			assertNotNull((String) link[1], shadowOf((WebView) find(page, "sjxy_webview")).getLastLoadedUrl());
			click(page, "sjxy_bt_close");
			assertTrue(page.isFinishing());
		}
	}
}
