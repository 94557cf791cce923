/*
 * Dialog for resetting a password with a code. It has three input fields and three buttons, all
 * looked up by resource name. The verify button asks for a code for the trimmed account. The
 * result button checks account, code and password in that order, then confirms; a success shows a
 * toast and closes the dialog, while a failure shows the server's error text and keeps the input.
 * requestCode and confirm are the hooks that subclasses override to send the same steps elsewhere.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

/**
 * Resets a password with a code sent to the account's phone: ask the account, request the code,
 * then send the code with the new password.
 */
public class ChangePasswordByPhoneDialog extends Dialog {

	protected ContainerActivity activity;
	private EditText userEdit;
	private EditText verifyEdit;
	private EditText passwordEdit;

	public ChangePasswordByPhoneDialog(ContainerActivity activity) {
		// The style is looked up by name at run time; getIdentifier gives 0 when it is missing.
		super(activity, activity.getResources().getIdentifier("Sj_MyDialog", "style", activity.getPackageName()));
		this.activity = activity;
	}

	private int getId(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private void showMsg(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below; otherwise they find nothing.
		setContentView(getId("zenvomex_phone", "layout"));
		userEdit = (EditText) findViewById(getId("userEdit", "id"));
		verifyEdit = (EditText) findViewById(getId("verifyEdit", "id"));
		passwordEdit = (EditText) findViewById(getId("passwordEdit", "id"));

		findViewById(getId("verifybutton", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes an account of only spaces count as empty.
				String account = userEdit.getText().toString().trim();
				if (account.length() == 0) {
					showMsg(activity.getString(getId("zenvomex_no_account", "string")));
					return;
				}
				requestCode(account, new InnerCallback() {
					@Override
					public void onSuccess(String info) {
						showMsg("验证码已发送");
					}

					@Override
					public void onFailed(String error) {
						showMsg(error);
					}
				});
			}
		});

		findViewById(getId("resultbutton", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = userEdit.getText().toString().trim();
				String code = verifyEdit.getText().toString().trim();
				// Unlike the account and the code, the password is not trimmed, so spaces inside
				// it are kept.
				String password = passwordEdit.getText().toString();
				// The first empty field in the order account, code, password is the one reported,
				// and nothing is sent.
				if (account.length() == 0) {
					showMsg(activity.getString(getId("zenvomex_no_account", "string")));
				} else if (code.length() == 0) {
					showMsg("请输入验证码");
				} else if (password.length() == 0) {
					showMsg(activity.getString(getId("zenvomex_no_password", "string")));
				} else {
					confirm(account, password, code, new InnerCallback() {
						@Override
						public void onSuccess(String info) {
							showMsg("密码修改成功");
							// The dialog closes only on success, so after a failure the user can
							// correct the input and retry.
							dismiss();
						}

						@Override
						public void onFailed(String error) {
							showMsg(error);
						}
					});
				}
			}
		});

		findViewById(getId("cancelButton", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Overridden by ChangePasswordByEmailDialog; confirm below must be overridden together with it
	 * so both steps go to the same channel.
	 */
	protected void requestCode(String account, InnerCallback cb) {
		LittleApiImp.changePasswordByPhone(account, cb);
	}

	protected void confirm(String account, String password, String code, InnerCallback cb) {
		LittleApiImp.confirmChangePasswordByPhone(account, password, code, cb);
	}
}
