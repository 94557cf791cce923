package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByPhoneDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordTest extends SdkTestBase {
	private ContainerActivity screen;

	/**
	 * Every test starts with player01/secret01 registered and the find-password screen open.
	 */
	@Before
	public void accountAndScreen() {
		Reply made = new Reply();
		LittleApiImp.register("player01", "secret01", made);
		waitFor(made::done);
		screen = open(new Intent(game, ContainerActivity.class)
				.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_FIND_PASSWORD));
	}

	@Test
	public void aCodeSentToThePhoneChangesThePassword() throws Exception {
		click(screen, "telephone");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(ChangePasswordByPhoneDialog.class, dialog.getClass());
		fill(dialog, "userEdit", "player01");
		tap(dialog, "verifybutton");
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		fill(dialog, "verifyEdit", server.verifyCode("player01"));
		fill(dialog, "passwordEdit", "newpass01");
		tap(dialog, "resultbutton");
		waitFor(() -> !dialog.isShowing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The phone path sends exactly one change request.
		assertEquals(1, server.received("user/ccp_phone").size());

		// The old password is refused and the new one logs in, so the change reached the server.
		assertEquals("账号或密码错误", login("secret01").error);
		assertEquals("player01", new JSONObject(login("newpass01").ok).getString("username"));
	}

	@Test
	public void theEmailDialogAsksTheEmailPathsAndAWrongCodeChangesNothing() {
		click(screen, "bymail");
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog, "verifybutton");
		// Asking for a code with no account entered shows the no-account toast.
		assertEquals(string(screen, "zenvomex_no_account"), ShadowToast.getTextOfLatestToast());
		fill(dialog, "userEdit", "player01");
		tap(dialog, "verifybutton");
		waitFor(() -> server.verifyCode("player01") != null);
		assertEquals(1, server.received("user/cp_email").size());
		fill(dialog, "passwordEdit", "newpass01");
		// The leading x makes the code wrong.
		fill(dialog, "verifyEdit", "x" + server.verifyCode("player01"));
		tap(dialog, "resultbutton");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the dialog open and leaves the old password working.
		assertTrue(dialog.isShowing());
		assertNotNull(login("secret01").ok);

		fill(dialog, "verifyEdit", server.verifyCode("player01"));
		tap(dialog, "resultbutton");
		waitFor(() -> !dialog.isShowing());
		// There are two change requests: the rejected one and this one.
		assertEquals(2, server.received("user/ccp_email").size());
		assertNotNull(login("newpass01").ok);
	}

	private Reply login(String password) {
		Reply reply = new Reply();
		LittleApiImp.login("player01", password, false, false, reply);
		waitFor(reply::done);
		return reply;
	}

	/**
	 * Dialog view ids are looked up by name through the screen's resources and package.
	 */
	private void fill(Dialog dialog, String id, String text) {
		((EditText) dialog.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).setText(text);
	}

	private void tap(Dialog dialog, String id) {
		dialog.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
	}

	/**
	 * Records what an InnerCallback receives. done() turns true once either method has been
	 * called.
	 */
	private static class Reply implements InnerCallback {
		String ok, error;

		@Override
		public void onSuccess(String info) {
			ok = info;
		}

		@Override
		public void onFailed(String message) {
			error = message;
		}

		boolean done() {
			return ok != null || error != null;
		}
	}
}
