/*
 * Chooses which container view an activity shows, based on the integer function code stored in the
 * bundle under Constants.FUNCTION_CODE. The activity and the same bundle go on to the chosen
 * view's constructor, so each view can read its own extras from that bundle. The result is one new
 * view per call, or null when the code maps to no view.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.os.Bundle;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.view.AccountIdentityView;
import cn.zenvomex.littlesdk.imp.middle.view.FindPasswordView;
import cn.zenvomex.littlesdk.imp.middle.view.LoginView;
import cn.zenvomex.littlesdk.imp.middle.view.QuickLoginView;
import cn.zenvomex.littlesdk.imp.middle.view.RegisterView;
import cn.zenvomex.littlesdk.imp.middle.view.SJHYUserCenterWebView;
import cn.zenvomex.littlesdk.imp.middle.view.SjxyWebView;
import cn.zenvomex.littlesdk.imp.middle.view.TouristView;
import cn.zenvomex.littlesdk.imp.middle.view.WYPayView;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.interfaces.IViewBuilder;

public class GGodViewBuilder implements IViewBuilder {

	@Override
	public IContainerView create(ContainerActivity activity, Bundle bundle) {
		
		// The bundle must not be null. Bundle.getInt returns 0 for a missing key, and no case
		// below is 0, so a bundle without a code yields null.
		int code = bundle.getInt(Constants.FUNCTION_CODE);
		IContainerView view = null;		
		switch (code) {
		case Constants.FUNC_CODE_LOGIN:
			view = new LoginView(activity, bundle);
			break;
		case Constants.FUNC_CODE_REGISTER:
			view = new RegisterView(activity, bundle);
			break;
		case Constants.FUNC_CODE_PAY:
			view = new WYPayView(activity, bundle);
			break;
		case Constants.FUNC_CODE_FIND_PASSWORD:
			view = new FindPasswordView(activity, bundle);
			break;
			case Constants.FUNC_CODE_QUICK_LOGIN:
				view = new QuickLoginView(activity, bundle);
				break;
		case Constants.FUNC_CODE_TOURIST:
			view = new TouristView(activity, bundle);
			break;

			case Constants.FUNC_CODE_SJXY_IDENTITY:
				view = new AccountIdentityView(activity, bundle);
				break;
			case Constants.FUNC_CODE_SJXY_WEBVIEW:
				view = new SjxyWebView(activity, bundle);
				break;
			case Constants.FUNC_CODE_SJHY_USERCENTER:
				view = new SJHYUserCenterWebView(activity, bundle);
				break;
		// Codes defined in Constants but not handled here, such as FUNC_CODE_SETTINGS (4) and
		// FUNC_CODE_NOSETTINGS (5), also leave view null.
		default:
			break;
		}
		
		return view;
	}
}
