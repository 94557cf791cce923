/*
 * Exposes static entry points that forward almost every call to the one ISDKApi held by SDKLoader,
 * which builds a GGodSdkImp the first time it is asked for one. init must come first for the SDK
 * to be set up: it readies CommonUtils with the activity, fails with ERR_NETWORK when no network
 * is active, then sets the HTTPS urls in Constants before calling initialize. Results come back
 * through the IFlashCallback passed with each call. resume and pause do nothing, and destory
 * reaches GGodSdkImp through its own instance accessor rather than SDKLoader.
 */
package cn.zenvomex.littlesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.utils.CommonUtils;

public class LittleSDK
{
	/**
	 * A plain shared static that starts true and changes only through setDebugMode, with no
	 * synchronization.
	 */
	public static boolean DEBUG_MODE = true;

	public static void setDebugMode(boolean bDebug)
	{
		DEBUG_MODE = bDebug;
	}

	public static String getVersion() {
		// Each getter resolves the SDK lazily, so calling one before init constructs the
		// implementation but never runs its initialize.
		return SDKLoader.instance().getSDK().getVersion();
	}

	public static String getAppId()
	{
		return SDKLoader.instance().getSDK().getAppId();
	}

	public static String getAppKey()
	{
		return SDKLoader.instance().getSDK().getAppKey();
	}

	public static String getAppPrivateKey()
	{
		return SDKLoader.instance().getSDK().getAppPrivateKey();
	}

	public static String getAppChannel()
	{
		return SDKLoader.instance().getSDK().getAppChannel();
	}

	public static String getImei()
	{
		return SDKLoader.instance().getSDK().getImei();
	}

	public static String getModel()
	{
		return SDKLoader.instance().getSDK().getModel();
	}

	public static String getOS()
	{
		return SDKLoader.instance().getSDK().getOS();
	}

	public static void resume(Activity activity) {

	}

	public static void pause(Activity activity) {

	}

	public static void destory(Activity activity) {

		// Uses GGodSdkImp.instance(), a separate accessor from the SDKLoader one that every other
		// method here goes through.
		GGodSdkImp.instance().onDestory();
	}

	public static void init(Activity activity, boolean bLandscape, IFlashCallback cb) {

		// CommonUtils has to hold the activity before the network check, which reads its state.
		CommonUtils.instance().init(activity);
		// cb must be non-null, because every path through init calls it exactly once.
		if (!CommonUtils.instance().isNetWorkActive()) {
			cb.onFailed(SDKError.ERR_NETWORK);
			return;
		}
		// The HTTPS urls are set before initialize, so the implementation starts with them in
		// place.
		Constants.initHttpsUrl(activity);
		int code = SDKLoader.instance().getSDK().initialize(activity);

		if (code != SDKError.SUCCESS) {
			cb.onFailed(code);
			return;
		}

		// Success carries an empty string and no other data.
		cb.onSuccess("");
	}

	public static void logout(final String username, final IFlashCallback cb)
	{
		// This two-argument logout is a different overload from the one dataLogout reaches with
		// user and server ids.
		SDKLoader.instance().getSDK().logout(username, cb);
	}

	public static void setLogoutCallback(final IFlashCallback cb)
	{
		SDKLoader.instance().getSDK().setLogoutCallback(cb);
	}

	public static void login(Activity activity, boolean bLandscape, IFlashCallback cb) {

		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().login(activity, bLandscape, cb);
	}

	public static void pay(Context context, Intent intent, IFlashCallback cb) {

		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().pay(context, intent, cb);
	}
	/**
	 * Routes to wyPay, a payment path separate from the one pay uses.
	 */
	public static void WY_pay(Context context, Intent intent, IFlashCallback cb) {

		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().wyPay(context, intent, cb);
	}

	public static void bindPhone(Activity activity, Intent intent, IFlashCallback cb) {

		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().bindPhone(activity, intent, cb);
	}

	public static void identity(Activity activity, Intent intent, IFlashCallback cb) {
		// identity forwards to checkFcm, with the Intent passed through unchanged.
		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().checkFcm(activity, intent, cb);
	}

	public static void execute(Activity activity, Intent intent, IFlashCallback cb) {

		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().execute(activity, intent, cb);

	}

	public static void loading(IFlashCallback cb) {

		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().loading(cb);
	}

	public static void active()
	{
		// Unlike the methods around it, active calls through without checking getSDK for null.
		SDKLoader.instance().getSDK().active();
	}

	/**
	 * 	创建角色上传角色信息（包括角色创建和角色等级修改）
	 * */
	public static void createRole(String IM_UserID, String IM_AppUserID, String IM_AppUserName, String IM_ServierID, IFlashCallback cb)
	{
		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().createRole(IM_UserID, IM_AppUserID, IM_AppUserName, IM_ServierID, cb);
	}

	public static void rolelogin(String IM_UserID, String IM_AppUserID, String IM_AppUserName, String IM_ServierID, IFlashCallback cb)
	{
		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().rolelogin(IM_UserID, IM_AppUserID, IM_AppUserName, IM_ServierID, cb);
	}

	public static void dataLogout(String IM_UserID, String IM_ServierID, IFlashCallback cb)
	{
		// Sends the user id and server id to the three-argument logout overload, not the username
		// one used by logout.
		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().logout(IM_UserID, IM_ServierID, cb);
	}

	public static void level(String IM_UserID, String IM_AppUserID, String IM_AppUserName, String IM_ServierID, String IM_ServierName, String IM_Level, IFlashCallback cb)
	{
		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().level(IM_UserID, IM_AppUserID, IM_AppUserName, IM_ServierID, IM_ServierName,IM_Level, cb);
	}

	/**
	 * 	上报错误日志
	 * */
	public static void error(Context context, String log, IFlashCallback cb) {

		// Readies CommonUtils from the given context itself, as init does, so an error can be
		// reported without init having run.
		CommonUtils.instance().init(context);
		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().error(context, log, cb);
	}

	public static void checkUpdate(Context context, IFlashCallback cb) {

		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().checkUpdate(context, cb);
	}

	/**
	 * 实名认证，打开一个页面
	 *
	 */
	public static void showShiMingRenZhengView(Context context, int flag, String token, IFlashCallback cb){
		if (SDKLoader.instance().getSDK() != null)
			SDKLoader.instance().getSDK().showShiMingRenZhengView(context, flag, token, cb);
	}
}
