/*
 * Shows the account login screen inside a ContainerActivity. The constructor loads the layout,
 * finds each widget by resource name and attaches the click handlers. The agreement toggle flips
 * sanjiu_agree, and the login button checks that flag before it checks for an empty account or
 * password, calling startLogin only when all three pass. startLogin runs LittleApiImp.login behind
 * a loading dialog. On success it stores the account locally, greets the user, hands the server
 * reply to the SDK login callback, starts the heartbeat request and finishes with result 20 so the
 * screen that opened it can tell the login completed.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.common.SJNewWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录界面
 */

public class LoginView implements IContainerView {
	private EditText username;
	private EditText password;
	private boolean landscape;

	private LinearLayout ll_loginview_useragent;// 注册协议条款布局
	private boolean sanjiu_agree = true;// 是否同意注册协议条款
	private Button sanjiu_bt_agree_1;// 注册协议条款是否同意按钮
	private TextView sanjiu_agree2_1;// 注册条款阅读说明点击事件
	private static boolean isLogin = false;

	private ContainerActivity activity;

	public LoginView(ContainerActivity mActivity, Bundle bundle) {
		activity = mActivity;
		// Layout, ids, drawables and strings are all resolved by name through getIdentifier, so
		// every name used in this class must exist in the host package's resources.
		int layoutId = activity
				.getResources()
				.getIdentifier("zenvomex_login_main_port", "layout",
						activity.getPackageName());
		activity.setContentView(layoutId);

		// 账号
		int id = activity.getResources().getIdentifier("edit_user", "id",
				activity.getPackageName());
		username = (EditText) activity.findViewById(id);
		// 密码
		id = activity.getResources().getIdentifier("edit_pwd", "id",
				activity.getPackageName());
		password = (EditText) activity.findViewById(id);

		// 用户注册协议条款是否同意布局
		id = activity
				.getResources()
				.getIdentifier("ll_loginview_useragent", "id",
						activity.getPackageName());
		ll_loginview_useragent = (LinearLayout) activity.findViewById(id);

		id = activity.getResources().getIdentifier("sanjiu_bt_agree_1", "id",
				activity.getPackageName());
		sanjiu_bt_agree_1 = (Button) activity.findViewById(id);
		// Each tap flips the agreement flag and swaps the button background between ggod_ok and
		// ggod_unok, so the picture stays in step with sanjiu_agree, which starts as true.
		sanjiu_bt_agree_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sanjiu_agree) {
					sanjiu_agree = false;
					sanjiu_bt_agree_1.setBackgroundResource(activity
							.getResources().getIdentifier("ggod_unok",
									"drawable", activity.getPackageName()));
				} else {
					sanjiu_agree = true;
					sanjiu_bt_agree_1.setBackgroundResource(activity
							.getResources().getIdentifier("ggod_ok",
									"drawable", activity.getPackageName()));
				}
			}
		});
		id = activity.getResources().getIdentifier("sanjiu_agree2_1", "id",
				activity.getPackageName());
		sanjiu_agree2_1 = (TextView) activity.findViewById(id);
		// Opens the agreement text as a new ContainerActivity chosen by FUNCTION_CODE; request
		// code 1 is used, but this view's onResult ignores whatever comes back.
		sanjiu_agree2_1.setOnClickListener(new OnClickListener() {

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

		// When the SDK flag hides the agreement row, sanjiu_agree keeps its initial true, so login
		// is not blocked by a row the user cannot see.
		if (GGodSdkImp.instance().getUserAgentFlag()) {
			ll_loginview_useragent.setVisibility(View.VISIBLE);
		} else {
			ll_loginview_useragent.setVisibility(View.GONE);
		}
		// 登录按钮
		id = activity.getResources().getIdentifier("login", "id",
				activity.getPackageName());
		Button login = (Button) activity.findViewById(id);
		// Checks run in order: agreement, then empty account, then empty password, each showing
		// its own toast; input made only of spaces has a non-zero length and passes.
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 对用户进行协议条款判断是否同意
				if (!sanjiu_agree) {
					Toast.makeText(
							LoginView.this.activity,
							LoginView.this.activity
									.getResources()
									.getString(
											LoginView.this.activity
													.getResources()
													.getIdentifier(
															"sanjiu_agree_toast",
															"string",
															LoginView.this.activity
																	.getPackageName())),
							Toast.LENGTH_SHORT).show();
				} else {
					String user = username.getText().toString();
					String pwd = password.getText().toString();
					if (user.length() == 0) {
						Toast.makeText(
								LoginView.this.activity,
								LoginView.this.activity.getResources().getString(
										LoginView.this.activity.getResources().getIdentifier("zenvomex_no_account", "string", LoginView.this.activity.getPackageName())),
								Toast.LENGTH_SHORT).show();
						
					} else if (pwd.length() == 0) {
						Toast.makeText(
								LoginView.this.activity,
								LoginView.this.activity.getResources().getString(
										LoginView.this.activity.getResources().getIdentifier("zenvomex_no_password", "string", LoginView.this.activity.getPackageName())),
								Toast.LENGTH_SHORT).show();
					} else {
						startLogin();
					}
				}

			}
		});

		id = activity.getResources().getIdentifier("back", "id",
				activity.getPackageName());
		Button back = (Button) activity.findViewById(id);
		// Back only finishes the activity; this path neither calls the SDK login callback nor
		// resets the SDK login processing state.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginView.this.activity.finish();
			}
		});

	}

	/**
	 * 开始正式登录
	 */
	private void startLogin() {
		// These final locals shadow the fields and are captured by the callback below, which saves
		// exactly the text that was sent.
		final String username = this.username.getText().toString();
		final String password = this.password.getText().toString();

		final LoadingDialog dialog = new LoadingDialog(
				activity,
				activity.getResources()
						.getString(
								activity.getResources().getIdentifier(
										"zenvomex_start_to_login", "string",
										activity.getPackageName())));
		dialog.show();
		// The two false arguments fill the slots where QuickLoginView passes user.isTourist and
		// user.isBind, so this is a plain account login.
		LittleApiImp.login(username, password, false, false,
				new InnerCallback() {

					@Override
					public void onSuccess(String info) {
						// Tourist and bind markers are stored as "0", the same string encoding
						// QuickLoginView writes for false.
						UserDBManager.getInstance().addUserInfo(username,
								password, "0", "0");
						Toast toast = Toast.makeText(
								activity,
								String.format(
										activity.getResources().getString(
												activity.getResources()
														.getIdentifier(
																"zenvomex_welcome_back",
																"string",
																activity.getPackageName())),
										username), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP
								| Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
						// The SDK callback gets the raw reply before the heartbeat step, so it is
						// called even when the reply has no userid.
						GGodSdkImp.instance().getLoginCallback()
								.onSuccess(info);
						// 获取userid，用于发送心跳包
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info);
							// A reply without a userid string throws JSONException, which is only
							// logged; the heartbeat is skipped but the dialog, result and finish
							// steps below still run.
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

						dialog.dismiss();
						// QuickLoginView.onResult treats request code 1 with result 20 as a
						// finished login and closes itself too.
						activity.setResult(20);
						activity.finish();
						GGodSdkImp.instance().resetLoginProcessing();

					}

					@Override
					public void onFailed(String error) {
						// On failure only the dialog closes, leaving the form open so the user can
						// correct the input and try again.
						dialog.dismiss();
						Toast.makeText(activity, error, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onDestory() {

	}

}
