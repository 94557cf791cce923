/*
 * Reuses the whole phone-reset dialog, its screen and its input checks, and overrides only its two
 * server hooks. The code request and the confirm go to LittleApiImp's e-mail calls instead of the
 * phone ones.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

/**
 * The same reset as ChangePasswordByPhoneDialog, with the code sent to the account's e-mail.
 */
public class ChangePasswordByEmailDialog extends ChangePasswordByPhoneDialog {

	public ChangePasswordByEmailDialog(ContainerActivity activity) {
		super(activity);
	}

	@Override
	protected void requestCode(String account, InnerCallback cb) {
		LittleApiImp.changePasswordByEmail(account, cb);
	}

	@Override
	protected void confirm(String account, String password, String code, InnerCallback cb) {
		LittleApiImp.confirmChangePasswordByEmail(account, password, code, cb);
	}
}
