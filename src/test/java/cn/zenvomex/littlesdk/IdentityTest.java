package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class IdentityTest extends SdkTestBase {

	@Test
	public void anUnverifiedAccountGetsTheFormAndAnAdultPasses() throws Exception {
		Intent account = new Intent().putExtra(Constants.ACCESS_TOKEN, logIn("idadult1").getString("accesstoken"));
		Answer checked = new Answer();
		LittleSDK.identity(game, account, checked);
		// The form is started only after the server's answer arrives, so wait for it.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Constants.FUNC_CODE_SJXY_IDENTITY, started.getIntExtra(Constants.FUNCTION_CODE, 0));

		ContainerActivity form = open(started);
		type(form, "sj_identity_edit_name", "ZhangSan");
		// An 18-character number that the form accepts as an adult.
		type(form, "sj_identity_edit_number", "110101199003070011");
		click(form, "sj_identity_confirm");
		waitFor(checked::done);
		assertEquals("success", checked.success);
		assertTrue(form.isFinishing());
		assertEquals("ZhangSan", server.received("user/identity").get(0).get("name"));

		// verified now: the check answers without the form
		Answer again = new Answer();
		LittleSDK.identity(game, account, again);
		waitFor(again::done);
		assertNotNull(again.success);
		// No second form is started.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void aMinorGetsTheNoticeThenFails() throws Exception {
		Answer checked = new Answer();
		LittleSDK.showShiMingRenZhengView(game, 1, logIn("idminor1").getString("accesstoken"), checked);
		ContainerActivity form = openStarted(game);
		// The birth date is ten years back from today, so the holder is a minor whenever the test
		// runs.
		String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
		type(form, "sj_identity_edit_name", "XiaoMing");
		// 6 digits + an 8-digit date + 4 digits gives 18 characters, the same length as the adult
		// number.
		type(form, "sj_identity_edit_number", "110101" + birth + "0022");
		click(form, "sj_identity_confirm");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("未成年人"));
		// The callback waits until the notice is acknowledged.
		assertNull(checked.failed);

		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(checked::done);
		// A minor fails with -1000. Closing the form fails with -1003 instead.
		assertEquals(Integer.valueOf(-1000), checked.failed);
		assertTrue(form.isFinishing());
	}

	@Test
	public void theFormIsCheckedBeforeSendingAndCloseFails() {
		Answer checked = new Answer();
		LittleSDK.showShiMingRenZhengView(game, 1, "token", checked);
		ContainerActivity form = openStarted(game);
		click(form, "sj_identity_confirm");
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		type(form, "sj_identity_edit_name", "ZhangSan");
		click(form, "sj_identity_confirm");
		assertEquals("请输入身份证号码！", ShadowToast.getTextOfLatestToast());
		// Seventeen digits, one short, are refused before any request is made.
		type(form, "sj_identity_edit_number", "11010119900307001");
		click(form, "sj_identity_confirm");
		assertEquals("身份证号码输入有误！", ShadowToast.getTextOfLatestToast());
		// Lets any stray request arrive before checking that none was sent.
		settle();
		assertTrue(server.received("user/identity").isEmpty());

		click(form, "sj_identity_close");
		assertEquals(Integer.valueOf(-1003), checked.failed);
		assertTrue(form.isFinishing());
	}
}
