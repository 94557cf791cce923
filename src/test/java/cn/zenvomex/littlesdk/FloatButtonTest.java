package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.dialog.FloatDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FloatButtonTest extends SdkTestBase {

	@Test
	public void theButtonShowsNotBoundAndASecondTapOpensTheUserCentre() throws Exception {
		String token = logIn("floater1").getString("accesstoken");
		Answer shown = new Answer();
		LittleSDK.execute(game, new Intent().putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SETTINGS)
				.putExtra(Constants.ACCESS_TOKEN, token).putExtra(Constants.GRAVITY, ProtocolKeys.GRAVITY_LEFT), shown);
		assertEquals("", shown.success);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView button = dialog.findViewById(game.getResources().getIdentifier("floatButton", "id", game.getPackageName()));
		int noBind = game.getResources().getIdentifier("zenvomex_company_logo_nobind", "drawable", game.getPackageName());
		// The phone check runs asynchronously, so wait until the icon switches to the not-bound
		// image.
		waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == noBind);
		assertEquals(token, server.received("user/check_phone").get(0).get("access_token"));

		// The first tap starts no screen. Only the second one opens the user centre.
		tap(button);
		assertNull(shadowOf(game).getNextStartedActivity());
		tap(button);
		Intent centre = shadowOf(game).getNextStartedActivity();
		// The user centre gets the same access token the button was shown with.
		assertEquals(Constants.FUNC_CODE_SJHY_USERCENTER, centre.getIntExtra(Constants.FUNCTION_CODE, 0));
		assertEquals(token, centre.getStringExtra(Constants.ACCESS_TOKEN));

		Answer hidden = new Answer();
		LittleSDK.execute(game, new Intent().putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_NOSETTINGS), hidden);
		assertEquals("", hidden.success);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aTouchWhileTheLastFadeTickIsQueuedKeepsTheButton() throws Exception {
		LittleSDK.execute(game, new Intent().putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SETTINGS)
				.putExtra(Constants.ACCESS_TOKEN, "none").putExtra(Constants.GRAVITY, ProtocolKeys.GRAVITY_LEFT), new Answer());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView button = dialog.findViewById(game.getResources().getIdentifier("floatButton", "id", game.getPackageName()));
		// Sets the private timeCount through reflection so that the timer is at its last tick.
		Field count = FloatDialog.class.getDeclaredField("timeCount");
		count.setAccessible(true);
		count.setInt(dialog, 2);
		Thread.sleep(2000); // the timer's first ticks wait in the queue
		// A touch that arrives while that tick is still queued must not let the tick hide the
		// dialog.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		settle();
		assertTrue(dialog.isShowing());
	}

	/**
	 * A down event and then an up event 50 ms later at the same point count as one tap.
	 */
	private static void tap(ImageView button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
