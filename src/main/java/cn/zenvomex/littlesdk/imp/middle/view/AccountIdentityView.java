/*
 * Shows a real-name identity check inside ContainerActivity. The constructor reads an access token
 * and a mode flag from the extras, loads the layout by resource name and wires the confirm and
 * close buttons. Confirm checks the name and ID number locally, then sends them through WebAPI,
 * and the JSON reply decides which result goes to the callback from GGodSdkImp and whether the
 * activity finishes. Close reports -1003 and finishes. Key and back events are only logged and not
 * consumed.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.SJNewWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountIdentityView implements IContainerView, View.OnClickListener {
	private ContainerActivity activity;
	/**
	 * Static, so it is shared across instances, and each new view overwrites it from its extras.
	 */
	private static String accesstoken;
	private EditText sj_identity_name;
	private EditText sj_identity_number;

	private Button sj_identity_auth;
	private Button sj_identity_close;
	private TextView smrz_warn_msg;

	private int flag;

	public AccountIdentityView(ContainerActivity activity, Bundle extras) {
		this.activity = activity;
		accesstoken = extras.getString("ACCESS_TOKEN");
		flag = extras.getInt("IDENTITY_FLAG");
		Log.d("kxd", "AccountIdentityView   flag = " + flag);
		activity.setContentView(activity.getResources().getIdentifier(
				"sj_identity_view", "layout", activity.getPackageName()));
		initView();
	}

	private void initView() {
		sj_identity_name = (EditText) activity
				.findViewById(activity.getResources().getIdentifier(
						"sj_identity_edit_name", "id",
						activity.getPackageName()));
		sj_identity_number = (EditText) activity
				.findViewById(activity.getResources().getIdentifier(
						"sj_identity_edit_number", "id",
						activity.getPackageName()));
		sj_identity_auth = (Button) activity.findViewById(activity
				.getResources().getIdentifier("sj_identity_confirm", "id",
						activity.getPackageName()));
		sj_identity_close = (Button) activity.findViewById(activity
				.getResources().getIdentifier("sj_identity_close", "id",
						activity.getPackageName()));

		smrz_warn_msg = (TextView) activity.findViewById(activity
				.getResources().getIdentifier("smrz_warn_msg", "id",
						activity.getPackageName()));

		sj_identity_auth.setOnClickListener(this);
		sj_identity_close.setOnClickListener(this);
		// With flag 3 or 4 the close button is hidden, so the -1003 path cannot be reached from
		// this screen.
		if (flag == 4 || flag == 3) {
			sj_identity_close.setVisibility(View.GONE);
		}
		smrz_warn_msg.setText(GGodSdkImp.instance()
				.getShiMingRenZhengMessage().toString());
	}

	@Override
	public void onClick(View v) {
		// Clicked views are matched by resolving their resource names again, the same way the
		// layout ids were looked up.
		if (v.getId() == activity.getResources().getIdentifier(
				"sj_identity_confirm", "id", activity.getPackageName())) {
			startAuth();
		}
		if (v.getId() == activity.getResources().getIdentifier(
				"sj_identity_close", "id", activity.getPackageName())) {

			GGodSdkImp.instance().getShiMingCallback().onFailed(-1003);

			activity.finish();
		}
	}

	private void startAuth() {
		// The checks use the untrimmed text but the request sends trimmed text, and only the ID
		// length is checked: 17 characters are rejected, while 18 characters that include spaces
		// pass.
		if (sj_identity_name.getText().toString().length() == 0) {
			Toast.makeText(activity, "请输入姓名！", Toast.LENGTH_SHORT).show();
		} else if (sj_identity_number.getText().toString().length() == 0) {
			Toast.makeText(activity, "请输入身份证号码！", Toast.LENGTH_SHORT).show();
		} else if (sj_identity_number.getText().toString().length() != 18) {
			Toast.makeText(activity, "身份证号码输入有误！", Toast.LENGTH_SHORT).show();
		} else {
			WebAPI.getInstance().sanjiuIdentify(accesstoken,
					sj_identity_name.getText().toString().trim(),
					sj_identity_number.getText().toString().trim(),

					new SJNewWebResult() {

						@Override
						public void result(String mResult) {
							try {
								JSONObject json = new JSONObject(mResult);

								// If ok is "1" and flag is true, it reports success and finishes.
								// If flag is false, it shows a dialog with msg. If flag is missing
								// or ok is anything else, it shows the raw reply and reports -1001
								// but keeps the screen open for another try.
								if (json.getString("ok").equals("1")) {

									if (json.has("flag")) {
										if (json.getBoolean("flag") == false) {

											AlertDialog.Builder builder = new AlertDialog.Builder(
													activity);

											builder.setTitle("防沉迷提醒");

											builder.setMessage(json
													.getString("msg"));

											builder.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															GGodSdkImp
																	.instance()
																	.getShiMingCallback()
																	.onFailed(
																			-1000);

															activity.finish();

														}
													});

											// Because the dialog cannot be cancelled, it can only
											// be dismissed through its button, which reports -1000
											// and finishes.
											builder.setCancelable(false);
											builder.show();
										} else {

											GGodSdkImp.instance()
													.getShiMingCallback()
													.onSuccess("success");

											activity.finish();

										}
									} else {
										Toast.makeText(activity, mResult,
												Toast.LENGTH_SHORT).show();
										GGodSdkImp.instance().getShiMingCallback()
												.onFailed(-1001);
									}

								} else {
									Toast.makeText(activity, mResult,
											Toast.LENGTH_SHORT).show();
									GGodSdkImp.instance().getShiMingCallback()
											.onFailed(-1001);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// An unparsable reply is reported as -1001 like any other failure,
								// and the screen stays open.
								Toast.makeText(activity, mResult.toString(),
										Toast.LENGTH_SHORT).show();

								GGodSdkImp.instance().getShiMingCallback()
										.onFailed(-1001);
							}

						}
					});
		}

	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}

	/**
	 * Always returns false, whether or not the key is back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			Log.d("kxd", "KEYCODE_BACK");

		}
		return false;
	}

	@Override
	public boolean onBackPressed() {

		Log.d("kxd", "onBackPressed");

		return false;
	}

}
