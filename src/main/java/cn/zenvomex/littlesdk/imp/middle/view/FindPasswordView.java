/*
 * Shows a password-recovery screen in ContainerActivity that offers two recovery routes and a way
 * out. The constructor loads the layout by resource name and wires three buttons. Two of them open
 * the phone-based and email-based change-password dialogs, and the third finishes the host
 * activity. The lifecycle callbacks are empty, and key events are answered with true while back
 * presses are answered with false.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByEmailDialog;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByPhoneDialog;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class FindPasswordView implements IContainerView {

	private ContainerActivity activity;

	public FindPasswordView(ContainerActivity activity, Bundle extras) {

		this.activity = activity;

		activity.setContentView(activity.getResources().getIdentifier(
				"zenvomex_find_pwd_port", "layout", activity.getPackageName()));

		Button telephone = (Button) activity.findViewById(activity
				.getResources().getIdentifier("telephone", "id",
						activity.getPackageName()));

		telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, with the host activity as its context, so
				// repeated taps can stack dialogs.
				new ChangePasswordByPhoneDialog(FindPasswordView.this.activity).show();
			}
		});

		Button byemail = (Button) activity.findViewById(activity.getResources()
				.getIdentifier("bymail", "id", activity.getPackageName()));

		byemail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ChangePasswordByEmailDialog(FindPasswordView.this.activity).show();
			}
		});

		Button back = (Button) activity.findViewById(activity.getResources()
				.getIdentifier("back", "id", activity.getPackageName()));

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing the host activity is the only exit this screen offers.
				FindPasswordView.this.activity.finish();
			}
		});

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
	 * Returns true for every key code, the opposite of onBackPressed below.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

}
