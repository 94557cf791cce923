/*
 * Implements ISDKApi as one shared object. The constructor stores itself in mInstance, and
 * instance() asks SDKLoader for the SDK when none exists yet. initialize must run before anything
 * else. It keeps the application context, reads app id, key, private key and channel from the
 * manifest meta-data, loads or creates a device id, and starts three asynchronous queries whose
 * replies later fill the user-agent, real-name and float-position fields. Report calls build JSON
 * from deviceParams or roleParams, send it through WebAPI and pass the reply to an IFlashCallback
 * through answer(). Login, pay, identity and user-center calls instead start ContainerActivity
 * with a FUNCTION_CODE and store the callback in a field that the screens read through the getters
 * at the end.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.ProtocolKeys;
import cn.zenvomex.littlesdk.SDKError;
import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.SJNewWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.FloatDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;
import cn.zenvomex.littlesdk.interfaces.ISDKApi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK itself. SDKLoader creates it and the screens reach the same object through instance():
 * what initialize, login and the role reports keep here is what the screens read.
 */
public class GGodSdkImp implements ISDKApi {

	/**
	 * Name of the shared-preferences file that holds the device id and the initialized and
	 * installed flags.
	 */
	private static final String PREFS_NAME = "GGOD_SDK";
	/**
	 * Extra key that carries the flag from showShiMingRenZhengView to the identity screen;
	 * checkFcm reads it with a default of 2.
	 */
	private static final String IDENTITY_FLAG = "IDENTITY_FLAG";

	/**
	 * Set by every constructor call, so the most recently built instance is the one that
	 * instance() returns.
	 */
	private static GGodSdkImp mInstance = null;

	/**
	 * Null until initialize runs; getPrefs, active and level dereference it.
	 */
	private Context context = null;
	private String appId = "";
	private String appKey = "";
	private String privateKey = "";
	private String channel = "";
	/**
	 * A random UUID with its dashes removed (32 hex characters), created once and then reused from
	 * the preferences on later launches.
	 */
	private String imei = "";

	/**
	 * roleId, roleName and serverId hold the last values reported by createRole, level or
	 * rolelogin; sjRegister sends serverId as its gateway.
	 */
	private String roleId = "";
	private String roleName = "";
	private String serverId = "";

	/**
	 * The fields from here to floatY keep their defaults until initialize's replies arrive, so a
	 * screen or execute that reads them early sees false, "" or 0.
	 */
	private boolean userAgentFlag = false;
	private boolean shiMingFlag = false;
	private String shiMingMessage = "";
	/**
	 * Set only when the float-position reply contains both x and y; while it is false, execute
	 * places the button from the intent's GRAVITY instead.
	 */
	private boolean hasFloatPosition = false;
	private int floatX = 0;
	private float floatY = 0;

	/**
	 * Set by login and cleared only by resetLoginProcessing; while it is set, each further login
	 * fails with ERR_IS_PROCESSING.
	 */
	private boolean loginProcessing = false;
	/**
	 * loginCallback, payCallback, logoutCallback and shiMingCallback are stored here for the
	 * screens to fetch; a new call replaces the previous one.
	 */
	private IFlashCallback loginCallback = null;
	private IFlashCallback payCallback = null;
	private IFlashCallback logoutCallback = null;
	private IFlashCallback shiMingCallback = null;
	private FloatDialog floatDialog = null;

	public GGodSdkImp() {
		mInstance = this;
	}

	public static GGodSdkImp instance() {
		// Relies on SDKLoader.getSDK() constructing a GGodSdkImp, whose constructor fills
		// mInstance; if it does not, null is returned.
		if (mInstance == null) {
			SDKLoader.instance().getSDK();
		}
		return mInstance;
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String metaString(Bundle meta, String key) {
		// Any meta-data type is turned into text with String.valueOf, so an integer 39 becomes
		// "39"; a missing bundle or key gives "".
		Object value = meta == null ? null : meta.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	private static void start(Context ctx, Intent intent) {
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Passes a server reply to cb: onSuccess with the reply, onFailed when it is an error.
	 */
	private static SJNewWebResult answer(final IFlashCallback cb) {
		return new SJNewWebResult() {
			@Override
			public void result(String content) {
				// A null cb drops the reply, which sjRegister relies on.
				if (cb == null) {
					return;
				}
				try {
					// A JSON object with an "error" key fails, e.g. {"error":"x"}; a reply that
					// does not parse as an object, the empty string included, also ends as
					// ERR_HTTP_REQUEST.
					if (new JSONObject(content).has("error")) {
						cb.onFailed(SDKError.ERR_HTTP_REQUEST);
					} else {
						cb.onSuccess(content);
					}
				} catch (JSONException e) {
					cb.onFailed(SDKError.ERR_HTTP_REQUEST);
				}
			}
		};
	}

	private JSONObject deviceParams() throws JSONException {
		// Base of most requests. Before initialize, all three values are empty strings.
		JSONObject params = new JSONObject();
		params.put("app_id", appId);
		params.put("imei", imei);
		params.put("channel", channel);
		return params;
	}

	private JSONObject roleParams(String userId, String zoneId) throws JSONException {
		JSONObject params = deviceParams();
		params.put("user_id", userId);
		params.put("gateway", zoneId);
		// Seconds since the epoch as text; integer division drops the milliseconds, e.g. 1234567
		// ms becomes "1234".
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return params;
	}

	@Override
	public int initialize(Activity activity) {
		// Only the application context is kept, so no reference to the Activity outlives it.
		context = activity.getApplicationContext();
		try {
			// metaData is null when the manifest has none, and metaString then gives "". If the
			// package is not found, the four fields keep their earlier values.
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			appId = metaString(meta, Constants.GGOD_APPID);
			appKey = metaString(meta, Constants.GGOD_APPKEY);
			privateKey = metaString(meta, Constants.GGOD_PRIVATEKEY);
			channel = metaString(meta, Constants.GGOD_CHANNEL);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = getPrefs();
		imei = prefs.getString(Constants.GGOD_IMEI, null);
		if (imei == null) {
			imei = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(Constants.GGOD_IMEI, imei).apply();
		}

		// Must come before login, which reads the saved accounts from UserDBManager.
		UserDBManager.getInstance().init(activity);

		// The three requests are asynchronous and initialize returns before any reply; a reply
		// that does not parse leaves the defaults in place.
		WebAPI.getInstance().sanjiuUserAgent(appId, new SJNewWebResult() {
			@Override
			public void result(String content) {
				try {
					// Only a "show" value of exactly "1" turns the flag on.
					userAgentFlag = "1".equals(new JSONObject(content).optString("show"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// JH_SERVER_URL_USE is read now, at call time, so later changes to it do not affect these
		// two requests.
		WebAPI.getInstance().jhAntiFlag(Constants.JH_SERVER_URL_USE + "api/anti_flag?app_id=" + appId, null, new SJNewWebResult() {
			@Override
			public void result(String content) {
				try {
					JSONObject json = new JSONObject(content);
					shiMingFlag = "1".equals(json.optString("flag"));
					shiMingMessage = json.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		WebAPI.getInstance().jhFloatViewPosition(Constants.JH_SERVER_URL_USE + "api/float_position?app_id=" + appId, null, new SJNewWebResult() {
			@Override
			public void result(String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("x") && json.has("y")) {
						floatX = json.getInt("x");
						floatY = (float) json.getDouble("y");
						hasFloatPosition = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Written straight away, without waiting for the three replies.
		prefs.edit().putBoolean(Constants.GGOD_INITIALIZED, true).apply();
		// Returns SUCCESS in every case, even when the meta-data could not be read.
		return SDKError.SUCCESS;
	}

	@Override
	public void loading(IFlashCallback callback) {
		try {
			WebAPI.getInstance().sanjiuLoading("data/loading", deviceParams(), answer(callback));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the install once: the flag is kept only when the server has answered.
	 */
	@Override
	public void active() {
		if (getPrefs().getBoolean(Constants.GGOD_INSTALLED, false)) {
			return;
		}
		// Until a reply with content comes back, the flag stays unset, so calls made in the
		// meantime send the install report again.
		try {
			JSONObject params = deviceParams();
			params.put("model", getModel());
			params.put("os", getOS());
			params.put("idfa", "");
			params.put("platform", "android");
			params.put("gamename", context.getPackageName());
			WebAPI.getInstance().sanjiuInstall("data/install", params, new SJNewWebResult() {
				@Override
				public void result(String content) {
					// an empty reply is a failed request
					if (content.length() > 0) {
						getPrefs().edit().putBoolean(Constants.GGOD_INSTALLED, true).apply();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void login(Activity activity, boolean isLandscape, IFlashCallback callback) {
		// The second caller is answered at once and its callback is not stored; the first login's
		// callback stays in place.
		if (loginProcessing) {
			callback.onFailed(SDKError.ERR_IS_PROCESSING);
			return;
		}
		loginProcessing = true;
		loginCallback = callback;

		Intent intent = new Intent(activity, ContainerActivity.class);
		List<UserInfo> accounts = UserDBManager.getInstance().getAllUserInfo();
		// Any non-null list, an empty one included, opens the tourist screen; only a null result
		// opens quick login.
		if (accounts != null) {
			intent.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_TOURIST);
			// Copied into an ArrayList of Serializable UserInfo so the list can travel as one
			// Serializable extra.
			intent.putExtra("account", new ArrayList<UserInfo>(accounts));
		} else {
			intent.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_QUICK_LOGIN);
		}
		intent.putExtra(Constants.IS_LANDSCAPE, isLandscape);
		activity.startActivity(intent);
	}

	@Override
	public void pay(Context activity, Intent intent, IFlashCallback callback) {
		payCallback = callback;
		Intent payIntent = new Intent(activity, ContainerActivity.class);
		if (intent.getExtras() != null) {
			payIntent.putExtras(intent.getExtras());
		}
		// Put after the caller's extras are copied, so it overrides any FUNCTION_CODE the caller
		// sent.
		payIntent.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_PAY);
		start(activity, payIntent);
	}

	@Override
	public void wyPay(Context activity, Intent intent, IFlashCallback callback) {
		pay(activity, intent, callback);
	}

	/**
	 * Answers onSuccess when nothing is to be fetched; otherwise the download dialog's result is
	 * the answer.
	 */
	@Override
	public void checkUpdate(final Context acitvity, final IFlashCallback callback) {
		try {
			JSONObject params = new JSONObject();
			// The update check identifies the app by appKey, not by appId.
			params.put("client_id", appKey);
			params.put("bundleId", acitvity.getPackageName());
			params.put("version", getVersion());
			params.put("device", getModel());
			params.put("sourceCode", channel);
			WebAPI.getInstance().sanjiuCheckUpDate("sdk/check_update", params, new SJNewWebResult() {
				@Override
				public void result(String content) {
					try {
						JSONObject json = new JSONObject(content);
						if (json.has("error")) {
							callback.onFailed(SDKError.ERR_UPDATE_FAILED);
							return;
						}
						// A missing or empty "files" array means nothing to fetch. The saved name
						// is the text after the last '/', e.g. "a/b/c.zip" becomes "c.zip"; with
						// no '/', lastIndexOf gives -1 and the whole string is kept.
						JSONArray files = json.optJSONArray("files");
						if (files == null || files.length() == 0) {
							callback.onSuccess("");
							return;
						}
						List<String> urls = new ArrayList<String>();
						List<String> savedFiles = new ArrayList<String>();
						for (int i = 0; i < files.length(); i++) {
							String url = files.getString(i);
							urls.add(url);
							savedFiles.add(url.substring(url.lastIndexOf('/') + 1));
						}
						// From here on, the answer comes only from the download dialog's callback.
						new SDKLoader.DownloadDialog(acitvity, urls, savedFiles, new SDKLoader.Callback() {
							@Override
							public void onSuccess() {
								callback.onSuccess("");
							}

							@Override
							public void onFailed(int code) {
								callback.onFailed(SDKError.ERR_UPDATE_FAILED);
							}
						}).show();
					} catch (JSONException e) {
						callback.onFailed(SDKError.ERR_UPDATE_FAILED);
					}
				}
			});
		} catch (JSONException e) {
			// If the request JSON cannot be built, callback is never called.
			e.printStackTrace();
		}
	}

	@Override
	public void error(Context activity, String log, IFlashCallback callback) {
		try {
			JSONObject params = deviceParams();
			params.put("log", log);
			WebAPI.getInstance().sanjiuError("data/error", params, answer(callback));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports that the user id left the server (the game's logout, not the account's).
	 */
	@Override
	public void logout(String id, String zoneId, IFlashCallback callback) {
		try {
			// Uses the same parameters as the role reports: user id, with zoneId sent as gateway.
			WebAPI.getInstance().sanjiuRoleLogin("data/logout", roleParams(id, zoneId), answer(callback));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout(String id, IFlashCallback callabck) {
		// The account logout is handed off entirely to LittleApiImp.
		LittleApiImp.logout(id, callabck);
	}

	@Override
	public void setLogoutCallback(IFlashCallback callback) {
		logoutCallback = callback;
	}

	@Override
	public void destory(Context activity) {
		onDestory();
	}

	public void onDestory() {
		// Nulling the field makes a second call do nothing. execute also calls this to remove an
		// old button before it shows a new one.
		if (floatDialog != null) {
			floatDialog.dismiss();
			floatDialog = null;
		}
	}

	@Override
	public void createRole(String userId, String roleId, String roleName, String zoneId, IFlashCallback callback) {
		// LittleSDK and the container pass the user id first, then the role
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = zoneId;
		try {
			// The role id and name are only stored; roleParams sends just the user id and the
			// zone.
			WebAPI.getInstance().sanjiuCreateRole("data/create_role", roleParams(userId, zoneId), answer(callback));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void level(String userId, String roleId, String roleName, String zoneId, String serverName, String level, IFlashCallback callback) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = zoneId;
		try {
			JSONObject params = roleParams(userId, zoneId);
			params.put("level", level);
			params.put("role_id", roleId);
			params.put("role_name", roleName);
			params.put("server_name", serverName);
			// level is the only role report that adds the role fields, the server name and the
			// package name.
			params.put("gamename", context.getPackageName());
			WebAPI.getInstance().sanjiuRoleLevelUp("data/role_level", params, answer(callback));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void rolelogin(String userId, String roleId, String roleName, String zoneId, IFlashCallback callback) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = zoneId;
		try {
			WebAPI.getInstance().sanjiuRoleLogin("data/role_login", roleParams(userId, zoneId), answer(callback));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getImei() {
		return imei;
	}

	@Override
	public String getModel() {
		return Build.MODEL;
	}

	@Override
	public String getOS() {
		return "Android " + Build.VERSION.RELEASE;
	}

	@Override
	public String getVersion() {
		return Constants.VERSION;
	}

	@Override
	public String getAppChannel() {
		return channel;
	}

	@Override
	public String getAppId() {
		return appId;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public String getAppPrivateKey() {
		return privateKey;
	}

	/**
	 * The client secret of the token request.
	 */
	public String getAppSecret() {
		return privateKey;
	}

	@Override
	public void showShiMingRenZhengView(Context activity, int flag, String token, final IFlashCallback callback) {
		// The identity screen fetches this callback through getShiMingCallback and gives the
		// answer from there.
		shiMingCallback = callback;
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SJXY_IDENTITY);
		intent.putExtra(Constants.ACCESS_TOKEN, token);
		intent.putExtra(IDENTITY_FLAG, flag);
		start(activity, intent);
	}

	/**
	 * Answers onSuccess when the account is verified, else opens the identity screen.
	 */
	@Override
	public void checkFcm(final Activity activity, Intent data, final IFlashCallback callback) {
		final String token = data.getStringExtra(Constants.ACCESS_TOKEN);
		final int flag = data.getIntExtra(IDENTITY_FLAG, 2);
		WebAPI.getInstance().sanjiuIdentifyCheck(token, new SJNewWebResult() {
			@Override
			public void result(String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("error")) {
						callback.onFailed(SDKError.ERR_HTTP_REQUEST);
					} else if ("1".equals(json.optString("verified"))) {
						callback.onSuccess(content);
					} else {
						// The same callback and flag are passed on, so the answer for an
						// unverified account comes later from the identity screen.
						showShiMingRenZhengView(activity, flag, token, callback);
					}
				} catch (JSONException e) {
					callback.onFailed(SDKError.ERR_HTTP_REQUEST);
				}
			}
		});
	}

	@Override
	public void bindPhone(Activity activity, Intent data, IFlashCallback callback) {
		// Answers onSuccess as soon as the user center is started, without waiting for anything on
		// that screen.
		openCommunity(activity, data);
		callback.onSuccess("");
	}

	/**
	 * Sends the name and id number of the intent ("name", "identity") for the real-name check.
	 */
	@Override
	public void submitName(Activity activity, Intent data, final IFlashCallback callback) {
		WebAPI.getInstance().sanjiuIdentify(data.getStringExtra(Constants.ACCESS_TOKEN), data.getStringExtra("name"), data.getStringExtra("identity"), new SJNewWebResult() {
			@Override
			public void result(String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("error")) {
						callback.onFailed(SDKError.ERR_HTTP_REQUEST);
					} else if (json.getBoolean("flag")) {
						callback.onSuccess(content);
					} else {
						// a minor, answered as AccountIdentityView answers one
						callback.onFailed(-1000);
					}
				} catch (JSONException e) {
					callback.onFailed(SDKError.ERR_HTTP_REQUEST);
				}
			}
		});
	}

	/**
	 * FUNCTION_CODE 4 shows the float button for the intent's ACCESS_TOKEN, where the aggregator's
	 * server placed it or else by the intent's GRAVITY; 5 hides it.
	 */
	@Override
	public void execute(Activity activity, Intent data, IFlashCallback callback) {
		// A missing code reads as 0; like any code other than these two, it matches no branch and
		// callback is never called.
		int code = data.getIntExtra(Constants.FUNCTION_CODE, 0);
		if (code == Constants.FUNC_CODE_SETTINGS) {
			onDestory();
			int x = floatX;
			float y = floatY;
			if (!hasFloatPosition) {
				int gravity = data.getIntExtra(Constants.GRAVITY, ProtocolKeys.GRAVITY_LEFT);
				// Without a server position, x is 1 when the gravity has the LEFT bit and 0
				// otherwise.
				x = (gravity & ProtocolKeys.GRAVITY_LEFT) != 0 ? 1 : 0;
				int vertical = gravity & ProtocolKeys.GRAVITY_CENTER_VERTICAL;
				// Only the vertical bits count: TOP gives 0, BOTTOM gives 0.85, and anything else
				// gives 0.5.
				y = vertical == ProtocolKeys.GRAVITY_TOP ? 0f : (vertical == ProtocolKeys.GRAVITY_BOTTOM ? 0.85f : 0.5f);
			}
			floatDialog = new FloatDialog(activity, x, y);
			floatDialog.setAccessToken(data.getStringExtra(Constants.ACCESS_TOKEN));
			floatDialog.show();
			callback.onSuccess("");
		} else if (code == Constants.FUNC_CODE_NOSETTINGS) {
			onDestory();
			callback.onSuccess("");
		}
	}

	@Override
	public void checkRight(Activity activity) {
	}

	/**
	 * Reports a new registration of the user id.
	 */
	@Override
	public void sjRegister(String userId) {
		try {
			// The gateway is the serverId of the last role report (empty before any), and the
			// reply is dropped.
			WebAPI.getInstance().sanjiuCreateRole("data/register", roleParams(userId, serverId), answer(null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openCommunity(Activity activity, Intent intent) {
		Intent center = new Intent(activity, ContainerActivity.class);
		center.putExtra(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SJHY_USERCENTER);
		// Only the access token is forwarded; the caller's other extras are not.
		center.putExtra(Constants.ACCESS_TOKEN, intent.getStringExtra(Constants.ACCESS_TOKEN));
		activity.startActivity(center);
	}

	public boolean getUserAgentFlag() {
		return userAgentFlag;
	}

	public IFlashCallback getLoginCallback() {
		return loginCallback;
	}

	public void resetLoginProcessing() {
		// Login stays blocked until this is called after a login attempt has ended.
		loginProcessing = false;
	}

	public boolean getShiMingRenZhengFlag() {
		return shiMingFlag;
	}

	public String getShiMingRenZhengMessage() {
		return shiMingMessage;
	}

	public IFlashCallback getShiMingCallback() {
		return shiMingCallback;
	}

	public IFlashCallback getPayCallback() {
		return payCallback;
	}

	public IFlashCallback getLogoutCallback() {
		return logoutCallback;
	}

	public String getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}
}
