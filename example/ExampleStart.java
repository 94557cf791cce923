/*
 * Runs the SDK's start-up path for a plain game Activity inside a Robolectric test, against a
 * local SdkServer, and prints each result. The sequence is: start the server, build the Activity,
 * hand it to PluginWrapper and to JuHeSdk together with one JuHeSdkContainer_39, then drive
 * channel init and channel login through that same container. When init succeeds, both Constants
 * server addresses are pointed at the local server. The login is checked by taking the intent it
 * started and building ContainerActivity from it. Four engine plugins are then constructed, and
 * the main looper is pumped until the server has recorded a check_update request or the wait runs
 * out.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;

import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.container.JuHeSdkContainer_39;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;

import org.cocos2dx.plugin.AnalyticsJuhe39;
import org.cocos2dx.plugin.CrashBugly;
import org.cocos2dx.plugin.IAPJuhe39;
import org.cocos2dx.plugin.MobShare;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/**
 * The example start: does the hosts' part (the aggregator SDK and the engine's plugin layer) for a
 * plain game Activity under Robolectric, against the server stand-in, and prints what came back.
 * Run it with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

	@Test
	public void start() throws Exception {
		final SdkServer server = new SdkServer("key39sdk", "pk39secret");
		server.start();
		System.out.println("server stand-in at " + server.url());

		// setup() takes the Activity through create, start and resume, so it can act as a running
		// host that starts other activities.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		JuHeSdkContainer_39 container = new JuHeSdkContainer_39();
		PluginWrapper.init(game);
		// The container passed here is the same object that receives onCreate, doChannelInit and
		// doChannelLogin below.
		JuHeSdk.getInstance().init(game, container);

		container.onCreate(game);
		container.doChannelInit(game, new OnInitCallBack() {
			@Override
			public void onInitSuccess(String msg) {
				System.out.println("init: success, SDK server " + Constants.SERVER_URL_USE);
				// init has set its addresses: from here on the SDK talks to the stand-in
				Constants.SERVER_URL_USE = server.url();
				// Both addresses get the same server URL, so requests built from either constant
				// reach the one local server.
				Constants.JH_SERVER_URL_USE = server.url();
			}

			@Override
			public void onInitFailed(String code, String msg, String ext) {
				System.out.println("init: failed " + code + " " + msg);
			}
		});

		container.doChannelLogin(new OnChannelLoginCallback() {
			@Override
			public void onLoginSuccess(ChannelUserInfo info) {
				System.out.println("login: " + info.getChannel_username());
			}

			@Override
			public void onLoginFailed(String code, String msg, String ext) {
				System.out.println("login failed: " + code + " " + msg);
			}

			@Override
			public void onLogoutSuccess(String msg) {
				System.out.println("logout: " + msg);
			}
		});
		// Robolectric records startActivity calls instead of launching them; this returns the
		// intent the login started, and it is null if nothing was started.
		Intent started = shadowOf(game).getNextStartedActivity();
		// A missing extra reads as 0, which ContainerActivity treats as a code with no screen.
		int code = started.getIntExtra(Constants.FUNCTION_CODE, 0);
		// Building ContainerActivity from the recorded intent runs its onCreate, which asks the
		// view builder for the screen that matches FUNCTION_CODE, just as a real launch would.
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
		// quick is true only when the built screen holds a view with the resource id "quicklogin";
		// if there is no such id, getIdentifier gives 0 and the lookup finds nothing.
		boolean quick = screen.findViewById(screen.getResources().getIdentifier("quicklogin", "id", screen.getPackageName())) != null;
		System.out.println("login opened: " + started.getComponent().getShortClassName() + " with FUNCTION_CODE " + code
				+ (quick ? " (QuickLoginView, the quick login screen)" : ""));

		new IAPJuhe39(game);
		new AnalyticsJuhe39(game);
		new CrashBugly(game);
		new MobShare(game);
		System.out.println("plugins built: IAPJuhe39, AnalyticsJuhe39, CrashBugly, MobShare");

		// the update check that init started reaches the stand-in
		for (int i = 0; i < 300 && server.received("sdk/check_update").isEmpty(); i++) {
			// idle() runs the tasks posted to the main looper, so work posted there can progress;
			// the sleep gives background threads time to run. 300 rounds of at least 10 ms cap the
			// wait at roughly three seconds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("update check received by the stand-in: " + !server.received("sdk/check_update").isEmpty());
		// The server is stopped only after the final check, so a late request is still counted.
		server.stop();
	}
}
