/*
 * Declares the SDK's entry points: initialize, login, pay, logout, role and level reporting,
 * device and app info getters, and several identity and phone verification flows. Many operations
 * return their results asynchronously through an IFlashCallback rather than a return value.
 */
package cn.zenvomex.littlesdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zenvomex.littlesdk.IFlashCallback;

public interface ISDKApi {
	int initialize(Activity activity);
	
	void loading(IFlashCallback callback);	
	
	void login(Activity activity, boolean isLandscape, IFlashCallback callback);
	
	void pay(Context activity, Intent intent, IFlashCallback callback);

    void wyPay(Context activity, Intent intent, IFlashCallback callback);
	
	void checkUpdate(Context acitvity,IFlashCallback callback);
	
	void error(Context activity , String log , IFlashCallback callback);

	/**
	 * Two logout overloads exist, one taking a zone id and one without it.
	 */
	void logout(String id, String zoneId, IFlashCallback callback);
	
	void logout(String id, IFlashCallback callabck);
	
	/**
	 * Registers a callback held apart from the callbacks passed to each call.
	 */
	void setLogoutCallback(IFlashCallback callback);
	
	void destory(Context activity);

	void createRole(String userId, String roleId, String roleName, String zoneId, IFlashCallback callback);

	void active();

	void level(String userId, String roleId, String roleName, String zoneId, String serverName, String level, IFlashCallback callback);

	void rolelogin(String userId, String roleId, String roleName, String zoneId, IFlashCallback callback);

	String getImei();
	
	String getModel();	
	
	String getOS();
	
	String getVersion();
	
	String getAppChannel();
	
	String getAppId();
	
	String getAppKey();
	
	/**
	 * GGodSdkImp provides the app key, channel and private key getters of the same names, and
	 * WYPayView combines them into its order signature.
	 */
	String getAppPrivateKey();

	/**
	 * The flag and token are passed straight through, and their meaning is defined by the
	 * implementation.
	 */
	void showShiMingRenZhengView(Context activity, int flag, String token, final IFlashCallback callback);

	void checkFcm(Activity activity, Intent data, IFlashCallback callback);

	void bindPhone(Activity activity, Intent data, IFlashCallback callback);

	void submitName(Activity activity, Intent data, IFlashCallback callback);

	void execute(Activity activity, Intent data, IFlashCallback callback);

	void checkRight(Activity activity);

	void sjRegister(String userId);

    void openCommunity(Activity activity, Intent intent);
	
}
