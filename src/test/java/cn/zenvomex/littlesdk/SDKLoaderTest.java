/*
 * Checks that the loader cannot load the SDK before its jar exists. It then checks that prepare
 * copies the pro.jar asset byte for byte into the app's private libs directory, and that initLoad
 * then succeeds and fills the sdk and builder fields. The shared loader instance is cleared by
 * reflection before and after the test, so each run starts from a new loader.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKLoaderTest {

	@After
	public void forgetLoader() throws Exception {
		// The field is static, so set takes a null receiver.
		field(SDKLoader.class, "sharedInstance").set(null, null);
	}

	@Test
	public void prepareCopiesTheBundledJarAndInitLoadLoadsTheSdkFromIt() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		forgetLoader();
		SDKLoader loader = SDKLoader.instance();
		assertFalse("no jar yet", loader.initLoad(game));

		assertTrue(loader.prepare(game));
		File jar = new File(game.getDir("libs", Context.MODE_PRIVATE), "pro.jar");
		try (InputStream asset = game.getAssets().open("pro.jar")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(jar.toPath()));
		}
		assertTrue(loader.initLoad(game));
		// loaded, not the fallbacks that getSDK and getViewBuilder would create
		assertNotNull(field(SDKLoader.class, "sdk").get(loader));
		assertNotNull(field(SDKLoader.class, "builder").get(loader));
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
