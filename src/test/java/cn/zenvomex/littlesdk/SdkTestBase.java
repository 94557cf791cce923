package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.SdkServer;

/**
 * Starts the server stand-in and a plain game activity, initialises the SDK as the channel
 * container does and points it at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/** the manifest's GGOD_APPKEY and GGOD_PRIVATEKEY */
	protected static final String APP_KEY = "key39sdk";
	protected static final String PRIVATE_KEY = "pk39secret";

	protected SdkServer server;
	protected Activity game;

	@Before
	public void startSdk() throws Exception {
		// the SDK's singletons outlive a test in Robolectric's sandbox
		Field loader = SDKLoader.class.getDeclaredField("sharedInstance");
		loader.setAccessible(true);
		loader.set(null, null);
		// Drop the database manager too, so it is initialised against this test's context.
		UserDBManager.userDBManager = null;

		server = new SdkServer(APP_KEY, PRIVATE_KEY);
		server.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Answer init = new Answer();
		LittleSDK.init(game, false, init);
		// init must answer success before it returns. The message shows the failure code, or null
		// if it never answered.
		if (!"".equals(init.success)) {
			fail("init answered " + init.failed);
		}
		pointAtServer();
		// init asked the servers at the configured addresses; ask the stand-in the same
		GGodSdkImp.instance().initialize(game);
		// Wait for the repeated initialisation's float_position request, so it can't arrive during
		// the test itself.
		waitFor(() -> server.received("api/float_position").size() == 1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Both addresses go to the same server, which answers every path the tests use.
	 */
	protected void pointAtServer() {
		Constants.SERVER_URL_USE = server.url();
		Constants.JH_SERVER_URL_USE = server.url();
	}

	/** Runs the main looper until the condition holds; the requests run on real threads. */
	public static void waitFor(BooleanSupplier condition) {
		// 1000 rounds of 10 ms, about ten seconds plus idle time, then the test fails.
		for (int i = 0; i < 1000; i++) {
			// Idle first, so callbacks posted to the main thread run before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits a little for replies that should not change anything. */
	public static void settle() {
		// About 0.3 s. It lets quick replies arrive, but it can't prove that no later reply comes.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Controllers are kept so destroy can drive the lifecycle. Screens that are never destroyed
	 * stay in this static map.
	 */
	private static final Map<Activity, ActivityController<ContainerActivity>> screens = new HashMap<>();

	public static ContainerActivity open(Intent intent) {
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		screens.put(controller.get(), controller);
		return controller.get();
	}

	/** Destroys a screen that has finished, as Android does. */
	public static void destroy(ContainerActivity screen) {
		// This throws a NullPointerException for a screen not opened through open.
		screens.remove(screen).pause().stop().destroy();
	}

	/** Opens the screen that from started with startActivity. */
	public static ContainerActivity openStarted(Activity from) {
		// getNextStartedActivity consumes the intent, so each started screen can be opened only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return open(intent);
	}

	/** Opens the screen that from started with startActivityForResult. */
	public static ContainerActivity openForResult(Activity from, ShadowActivity.IntentForResult[] started) {
		started[0] = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no screen started for a result", started[0]);
		return open(started[0].intent);
	}

	/** Hands child's result back to from, as Android does when child finishes. */
	public static void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity child) {
		// The code and intent are whatever child last passed to setResult.
		shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static View find(Activity activity, String id) {
		// An unknown name gives id 0, so findViewById returns null and the assertion names the id.
		View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		assertNotNull(id, view);
		return view;
	}

	public static void click(Activity activity, String id) {
		find(activity, id).performClick();
	}

	public static void type(Activity activity, String id, String text) {
		((EditText) find(activity, id)).setText(text);
	}

	public static String string(Activity activity, String name) {
		// An unknown name gives id 0, and getString then throws.
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/** Registers an account on the server as the SDK does; returns the server's reply. */
	public static JSONObject register(String name, String password) throws JSONException {
		return call(cb -> LittleApiImp.register(name, password, cb));
	}

	/** Registers an account and logs it in; returns the login info (userid, accesstoken, username). */
	public static JSONObject logIn(String name) throws JSONException {
		// Every account gets the same password; the registration reply is ignored.
		register(name, "abc123");
		return call(cb -> LittleApiImp.login(name, "abc123", false, false, cb));
	}

	private static JSONObject call(Consumer<InnerCallback> request) throws JSONException {
		// This is an array so the anonymous callback can write the reply.
		String[] reply = new String[1];
		request.accept(new InnerCallback() {
			@Override
			public void onSuccess(String info) {
				reply[0] = info;
			}

			@Override
			public void onFailed(String error) {
				// fail throws on the thread that calls back. If that isn't the test thread, the
				// test only shows "timed out".
				fail(error);
			}
		});
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	/** Records the answer of an SDK call. */
	public static class Answer implements IFlashCallback {
		public String success;
		public Integer failed;

		@Override
		public void onSuccess(String info) {
			success = info;
		}

		@Override
		public void onFailed(int code) {
			failed = code;
		}

		/**
		 * This counts as done once either callback has run; a success of null does not count.
		 */
		public boolean done() {
			return success != null || failed != null;
		}
	}
}
