/*
 * Shows the quick-login menu and routes to three flows: register and login open further
 * ContainerActivity screens for a result with request code 1, while quick login runs in place. All
 * three buttons go through onClick, which refuses every action while sanjiu_agree is false.
 * quickLogin either reuses a tourist account found by UserDBManager or asks the server for a fast
 * registration, and both paths end in startLogin. startLogin saves the account, sends the
 * heartbeat, may show the real-name view after a registration, passes the server reply to the SDK
 * login callback and finishes the activity. onResult takes over when a child screen returns:
 * result 20 means the login finished there, and result 10 carries a new account to log in here.
 * isRegister is set by the registration paths and cleared by startLogin.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.common.SJNewWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录
 */
public class QuickLoginView implements IContainerView, OnClickListener {
	private Button regrist_button, login, quicklogin;
	private LinearLayout ll_quicklogin_useragent;// 快速登录注册协议条款布局
	private boolean landscape;
	private boolean sanjiu_agree = true;// 是否同意快速注册协议条款
	private Button sanjiu_bt_agree;// 快速注册协议条款是否同意按钮
	private TextView sanjiu_agree2, version;// 注册条款阅读说明点击事件

	private ContainerActivity activity;
	/**
	 * Hidden while a child screen is open and made visible again in onResult for any result.
	 */
	private LinearLayout quickLoginLayout;
	/**
	 * 是否是新注册的账号
	 */
	private boolean isRegister = false;

	public QuickLoginView(ContainerActivity mActivity, Bundle bundle) {
		this.activity = mActivity;

		int layoutId = activity
				.getResources()
				.getIdentifier("zenvomex_login_quick", "layout",
						activity.getPackageName());
		activity.setContentView(layoutId);

		// 注册按钮
		int id = this.activity.getResources().getIdentifier("register", "id",
				activity.getPackageName());
		regrist_button = (Button) this.activity.findViewById(id);
		// The three main buttons share this class's onClick, which tells them apart by comparing
		// the clicked view's id with each name's identifier.
		regrist_button.setOnClickListener(this);

		// 登录按钮
		id = this.activity.getResources().getIdentifier("login", "id",
				activity.getPackageName());
		login = (Button) this.activity.findViewById(id);
		login.setOnClickListener(this);

		// 快速登录按钮
		id = this.activity.getResources().getIdentifier("quicklogin", "id",
				activity.getPackageName());
		quicklogin = (Button) this.activity.findViewById(id);
		quicklogin.setOnClickListener(this);

		id = this.activity.getResources()
				.getIdentifier("quickloginlayout", "id",
						activity.getPackageName());
		quickLoginLayout = (LinearLayout) this.activity.findViewById(id);

		// 用户注册协议条款是否同意布局
		id = activity
				.getResources()
				.getIdentifier("ll_quicklogin_useragent", "id",
						activity.getPackageName());
		ll_quicklogin_useragent = (LinearLayout) activity.findViewById(id);

		id = activity.getResources().getIdentifier("sanjiu_bt_agree", "id",
				activity.getPackageName());
		sanjiu_bt_agree = (Button) activity.findViewById(id);
		// Same toggle as in LoginView: flips sanjiu_agree and swaps the background between ggod_ok
		// and ggod_unok.
		sanjiu_bt_agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sanjiu_agree) {
					sanjiu_agree = false;
					sanjiu_bt_agree.setBackgroundResource(activity
							.getResources().getIdentifier("ggod_unok",
									"drawable", activity.getPackageName()));
				} else {
					sanjiu_agree = true;
					sanjiu_bt_agree.setBackgroundResource(activity
							.getResources().getIdentifier("ggod_ok",
									"drawable", activity.getPackageName()));
				}
			}
		});
		id = activity.getResources().getIdentifier("sanjiu_agree2", "id",
				activity.getPackageName());
		sanjiu_agree2 = (TextView) activity.findViewById(id);
		sanjiu_agree2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJXY_WEBVIEW);
				intent.putExtras(extras);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});

		id = activity.getResources().getIdentifier("version", "id",
				activity.getPackageName());
		version = (TextView) activity.findViewById(id);
		// The version label is a fixed literal, not read from the package.
		version.setText("V3.7.4");

		// A hidden agreement row leaves sanjiu_agree at true, so the buttons stay usable.
		if (GGodSdkImp.instance().getUserAgentFlag()) {
			ll_quicklogin_useragent.setVisibility(View.VISIBLE);
		} else {
			ll_quicklogin_useragent.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Restored for every return, including cancellations, because register and login hid the
		// menu before launching.
		quickLoginLayout.setVisibility(View.VISIBLE);
		// Result 20 is set by LoginView after its own successful login, which has already called
		// the SDK login callback, so this screen only closes.
		if (requestCode == 1 && resultCode == 20) {
			// 登录成功
			activity.finish();
		} else if (requestCode == 1 && resultCode == 10) {
			// Result 10 brings the new account's username and password in the extras; isRegister
			// lets startLogin offer real-name verification, and mode 2 updates the local record
			// instead of adding one.
			isRegister = true;
			UserInfo user = new UserInfo();
			user.setUsername(data.getStringExtra("username"));
			user.setPassword(data.getStringExtra("password"));
			startLogin(user, 2);
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onDestory() {
		// resetLoginProcessing runs whenever this view is destroyed, whatever the outcome;
		// LoginView calls it only after a successful login.
		GGodSdkImp.instance().resetLoginProcessing();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// 对用户进行协议条款判断是否同意
		if (!sanjiu_agree) {
			// The agreement check guards all three buttons, so even opening the plain login screen
			// is refused until the box is ticked again.
			Toast.makeText(
					this.activity,
					this.activity
							.getResources()
							.getString(
									this.activity
											.getResources()
											.getIdentifier(
													"sanjiu_agree_toast",
													"string",
													this.activity
															.getPackageName())),
					Toast.LENGTH_SHORT).show();
		} else {
			if (id == activity.getResources().getIdentifier("register", "id",
					activity.getPackageName())) {
				// Hidden before launching so it does not show behind the child screen; onResult
				// restores it.
				quickLoginLayout.setVisibility(View.GONE);
				// 打开注册界面
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("FUNCTION_CODE", Constants.FUNC_CODE_REGISTER);
				intent.putExtras(extras);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			} else if (id == activity.getResources().getIdentifier(
					"quicklogin", "id", activity.getPackageName())) {
				// 快速登录
				quickLogin();
			} else if (id == activity.getResources().getIdentifier("login",
					"id", activity.getPackageName())) {
				quickLoginLayout.setVisibility(View.GONE);
				// 打开登录界面
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("FUNCTION_CODE", Constants.FUNC_CODE_LOGIN);
				intent.putExtras(extras);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param user
	 *            用户登录所需要的用户对象（UserInfo）
	 * @param account
	 *            1代表新增本地账号记录 2代表更新本地账号记录
	 */
	private void startLogin(final UserInfo user, final int account) {
		// Unlike LoginView, no loading dialog is shown, and a failed login also closes the
		// activity.
		LittleApiImp.login(user.username, user.password, user.isTourist,
				user.isBind, new InnerCallback() {

					@Override
					public void onSuccess(String info) {
						// account picks the local write: 2 updates, 1 adds, any other value writes
						// nothing; tourist and bind flags are stored as "1" or "0".
						if (account == 2) {
							UserDBManager.getInstance().updateUserInfo(
									user.username, user.password,
									user.isTourist ? "1" : "0",
									user.isBind ? "1" : "0");
						} else if (account == 1) {
							UserDBManager.getInstance().addUserInfo(
									user.username, user.password,
									user.isTourist ? "1" : "0",
									user.isBind ? "1" : "0");
						}

						// Held in a final local so the real-name callbacks below forward the
						// original login reply and not their own info argument.
						final String loginResult = info;

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info);
							// A missing userid throws JSONException, which is only logged; the
							// heartbeat is skipped and the steps below still run.
							String userid = jsonObject.getString("userid");
							WebAPI.getInstance().sanjiuSendHeartData(
									"data/heart", userid,
									activity.getPackageName(),
									new SJNewWebResult() {

										@Override
										public void result(String mresult) {

										}
									});

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The real-name view is shown only when the SDK flag is on and this login
						// follows a registration; isRegister is cleared first so the next login
						// skips it, and either outcome of that view reports success with the
						// original reply.
						if (GGodSdkImp.instance().getShiMingRenZhengFlag()) {
							if (isRegister) {
								isRegister = false;

								JSONObject tokenObject;
								try {
									tokenObject = new JSONObject(info);
									String accessToken = tokenObject
											.getString("accesstoken");
									GGodSdkImp
											.instance()
											.showShiMingRenZhengView(
													activity,
													1,
													accessToken,
													new IFlashCallback() {
														@Override
														public void onSuccess(
																String info) {
															GGodSdkImp
																	.instance()
																	.getLoginCallback()
																	.onSuccess(
																			loginResult);
														}

														@Override
														public void onFailed(
																int code) {
															GGodSdkImp
																	.instance()
																	.getLoginCallback()
																	.onSuccess(
																			loginResult);
														}
													});

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								GGodSdkImp.instance().getLoginCallback()
										.onSuccess(loginResult);
							}
						} else {
							GGodSdkImp.instance().getLoginCallback()
									.onSuccess(loginResult);
						}

						// Every success path finishes right away, including just after the
						// real-name view is requested, without waiting for its callbacks.
						activity.finish();
					}

					@Override
					public void onFailed(String error) {
						Toast.makeText(activity, error, Toast.LENGTH_SHORT)
								.show();
						// A failed login closes the whole quick-login screen instead of leaving
						// the menu for another try.
						activity.finish();
					}
				});
	}

	/**
	 * 快速登录
	 */
	private void quickLogin() {
		// 判断本地数据库是否有记录，如果有直接账号密码登录
		// 如果没有，那么走快速注册登录流程
		Cursor cursor = UserDBManager.getInstance().searchTouristUserInfo();
		// Both branches fill this one UserInfo; the fast-register callback captures it and fills
		// it later, after the server replies.
		final UserInfo user = new UserInfo();
		if (cursor != null) {
			// The cursor is read without moving it first, so searchTouristUserInfo has to return
			// it already placed on a row when it is non-null.
			user.setUsername(cursor.getString(cursor
					.getColumnIndex("username")));
			user.setPassword(cursor.getString(cursor
					.getColumnIndex("password")));
			boolean isBind = false;
			// The bind flag is stored as the string "1" for true, matching the encoding startLogin
			// writes.
			if (cursor.getString(cursor.getColumnIndex("isBind"))
					.equals("1")) {
				isBind = true;
				user.setBind(true);
			} else {
				isBind = false;
				user.setBind(false);
			}
			user.setTourist(true);
			cursor.close();
			// startLogin only starts the request, so the unbound warning below appears straight
			// away, before the login result arrives.
			startLogin(user, 1);

			if (!isBind) {
				// 没有绑定
				Toast.makeText(
						activity,
						"你当前帐号为快速注册账号，请尽快绑定你的帐号，以免帐号丢失！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// 快速注册
			LittleApiImp.fastRegister(new InnerCallback() {

				@Override
				public void onSuccess(String info) {
					Log.d("kxd", "reg, info received");
					try {
						// The reply must hold user_id, password and type, and for type "1" also
						// is_register and id; a missing key throws JSONException, which is only
						// logged, so no login starts.
						final JSONObject userinfo = new JSONObject(info);
						String username = userinfo.getString("user_id");
						String password = userinfo.getString("password");
						// Type "1" marks an unbound account, which gets the saved ID picture and
						// the warning toast; any other type is treated as bound.
						if (userinfo.getString("type").equals("1")) {
							// 没有绑定
							user.setBind(false);
							// is_register "1" reports the id to SDKLoader's sjRegister and sets
							// isRegister so startLogin may show the real-name view.
							if (userinfo.getString("is_register").equals("1")) {
								// 一次注册成功，提交注册码到数据统计
								SDKLoader.instance().getSDK()
										.sjRegister(userinfo.getString("id"));
								isRegister = true;

							}
							// The picture shows the id field, while the login below uses user_id.
							saveAccountPic(userinfo.getString("id"));
							Toast.makeText(
									activity,
									"该帐号为快速注册帐号,请尽快绑定,以免帐号丢失!\n帐号信息截图已保存到相册中，请妥善保管！\n为了您的帐号安全，请前往个人中心绑定手机和邮箱！",
									Toast.LENGTH_LONG).show();
						} else {
							// 已经绑定
							user.setBind(true);
						}

						user.setUsername(username);
						user.setPassword(password);
						user.setTourist(true);

						// 登录
						startLogin(user, 1);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onFailed(String error) {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Draws a 400x400 white bitmap with a title, the given ID and a red hint line, saves it as a
	 * PNG in the external storage root, then registers it with MediaStore and broadcasts a media
	 * scan so it shows in the gallery.
	 */
	private void saveAccountPic(String userid) {
		// 把帐号ID画成图片保存在本地并加入相册
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(50);

		canvas.drawColor(Color.WHITE);

		canvas.drawText("快速注册帐号ID", 100, 150, paint);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(35);

		canvas.drawText(userid, 150, 250, paint);

		paint.setColor(Color.RED);
		paint.setStrokeWidth(10);
		paint.setTextSize(20);

		canvas.drawText("向客服提供图中帐号ID,可以找回帐号!", 30, 350, paint);

		// The pattern gives 14 digits down to the second, so two saves within the same second
		// would use the same file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);

		String filename = "sjhy_快速注册_" + str + ".png";
		String imgFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + filename;

		OutputStream os;
		// A write failure is logged and the method returns before touching MediaStore or sending
		// the broadcast.
		try {
			os = new FileOutputStream(imgFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		File file = new File(imgFile);

		try {
			// If insertImage cannot find the file the error is only logged, and the scan broadcast
			// below is still sent.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(),
					file.getAbsolutePath(), filename, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.fromFile(file);
		Intent local = new Intent();
		local.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		local.setData(uri);
		activity.sendBroadcast(local);
	}

}
