package org.cocos2dx.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobShareTest {
	private MobShare share;

	/** Shares to platform (null: no platform) and returns what reached ShareWrapper. */
	private List<String> share(String platform, String image, String url) {
		// Only present keys are put, because Hashtable refuses null values.
		Hashtable<String, String> content = new Hashtable<>();
		content.put("SharedTitle", "Title");
		content.put("SharedText", "Come and play");
		if (image != null) content.put("SharedImagePath", image);
		if (url != null) content.put("SharedUrl", url);
		if (platform != null) content.put("Platform", platform);
		// Clearing the log first makes the returned list hold only this share's results.
		ShadowLog.clear();
		share.share(content);
		// Results posted to the main looper arrive only once it runs.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("ShareWrapper").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void sharesByPlatformAndContent() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(game);
		share = new MobShare(game);
		String succeed = "onShareResult ret=0 msg=Share succeed";

		// no platform: the one-key menu, the picked platform reports
		assertEquals(List.of(), share(null, null, null));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		// Picking from the menu reports later, so the result is read from the log rather than from
		// share().
		shadowOf(menu).clickOnItem(1);
		assertEquals(succeed, ShadowLog.getLogsForTag("ShareWrapper").get(0).msg);

		// text alone is shared as text; an image path makes it an image share, a url a web page carrying the image
		String missing = "onShareResult ret=1 msg=java.io.FileNotFoundException: Image file not found: /none.png";
		// A missing image fails both the image share and the web page share. A url alone succeeds,
		// and an unknown id such as 99 reports nothing at all.
		assertEquals(List.of(succeed), share("22", null, null));
		assertEquals(List.of(missing), share("22", "/none.png", null));
		assertEquals(List.of(missing), share("1", "/none.png", "http://game.example/"));
		assertEquals(List.of(succeed), share("1", null, "http://game.example/"));
		assertEquals(List.of(), share("99", null, null));

		// an image in the assets is copied out first
		assertEquals(List.of(succeed), share("24", "assets/share.png", null));
		// The copy is written to a fixed path under external storage, and a non-zero length shows
		// that data was written.
		File copy = new File(Environment.getExternalStorageDirectory(), "com.valrolia.jypt/jypt/shareImage.jpg");
		assertTrue(copy.length() > 0);
	}
}
