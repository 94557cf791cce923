/** Stand-in for the aggregator SDK's channel container interface (not served by any registry): the methods a channel container implements. */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeGameData;

/**
 * Channel adapter that JuHeSdk routes its calls and the activity lifecycle to.
 */
public interface IContainer {
	String getChannelSdkVersion();

	void doChannelInit(Activity activity, OnInitCallBack icb);

	void doChannelLogin(OnChannelLoginCallback lcb);

	void doChannelSwitchAccount(OnLogoutCallBack logoutcb);

	void doChannelLogout(OnLogoutCallBack logoutcb);

	void doChannelShowGameCenter();

	void doChannelShowFloat();

	void doChannelShowFloat(Activity activity);

	void doChannelHideFloat();

	void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb);

	void doChannelSubmitGameData(JuHeGameData gameData, String dataType);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Intent intent);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStart(Activity activity);

	void onStop(Activity activity);

	void onCreate(Activity activity);

	void doChannelAppExit(OnAppExitCallBack exit);

	void doChannelShiMing(int flag, OnShiMingCallBack smcb);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
