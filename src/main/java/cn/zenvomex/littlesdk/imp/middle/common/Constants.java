/*
 * Holds the SDK's shared keys, function codes, gravity flags and server addresses. The string
 * constants are keys for bundle extras and configuration values, and the int function codes are
 * what GGodViewBuilder switches on. SERVER_URL_USE and JH_SERVER_URL_USE start empty and are set
 * only by initHttpsUrl, so that method must run before either is read.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

import android.app.Activity;
import android.util.Log;

public class Constants {
	public static final String LOG_TAG = "LittleSDK";

	public static final String VERSION = "V3.7.4";

	public static final String SJXY_URL = "https://www.portal.example/public/web/page.html";

	public static final String FUNCTION_CODE = "FUNCTION_CODE", APP_NAME = "APP_NAME", GGOD_INITIALIZED = "GGOD_INITIALIZED",GGOD_INSTALLED = "GGOD_INSTALLED";

	/**
	 * The codes are not consecutive and not in numeric order: SJXY_WEBVIEW is 19 and SJXY_IDENTITY
	 * is 20. A new code must not reuse any value already listed.
	 */
	public static final int FUNC_CODE_LOGIN = 1, FUNC_CODE_REGISTER = 2, FUNC_CODE_PAY = 3, FUNC_CODE_SETTINGS = 4, FUNC_CODE_NOSETTINGS = 5, FUNC_CODE_FIND_PASSWORD = 7, FUNC_CODE_QUICK_LOGIN = 13,FUNC_CODE_TOURIST = 14 , FUNC_CODE_SJXY_IDENTITY = 20 , FUNC_CODE_SJXY_WEBVIEW = 19 ,FUNC_CODE_SJHY_USERCENTER = 22;

	public static final String INNER_USERNAME = "INNER_USERNAME", INNER_PASSWORD = "INNER_PASSWORD", GATEWAY = "GATEWAY", PRODUCT_ID = "PRODUCT_ID", PRODUCT_NAME = "PRODUCT_NAME", APP_ORDER_ID = "APP_ORDER_ID", ACCESS_TOKEN = "ACCESS_TOKEN";

	// User
	public static final String USER_ID = "USER_ID";
	/**
	 * 默认账号
	 */
	public static final int DEFAULTACCOUNT = 1;
	
	/**
	 * 用户账号
	 */
	public static final int USERACCOUNT = 2;

	public static final String ACCOUNT = "ACCOUNT";

	public static final String GGOD_APPID = "GGOD_APPID", GGOD_APPKEY = "GGOD_APPKEY", GGOD_PRIVATEKEY = "GGOD_PRIVATEKEY", GGOD_IMEI = "GGOD_IMEI", GGOD_CHANNEL = "GGOD_CHANNEL";

	// 横竖屏
	public static final String IS_LANDSCAPE = "IS_LANDSCAPE";

	// Gravity
	public static final String GRAVITY = "GRAVITY";

	/**
	 * The values combine as bit flags: CENTER_VERTICAL 3 is TOP 1 plus BOTTOM 2, CENTER_HORIZONTA
	 * 12 is LEFT 4 plus RIGHT 8, and CENTER 15 sets all four bits.
	 */
	public static final int GRAVITY_TOP = 1, GRAVITY_BOTTOM = 2, GRAVITY_CENTER_VERTICAL = 3, GRAVITY_LEFT = 4, GRAVITY_RIGHT = 8, GRAVITY_CENTER_HORIZONTA = 12, GRAVITY_CENTER = 15;
	




	private static String SERVER_URL_1 = "https://www.sdkserver.example/";
	private static String SERVER_URL_2 = "https://www.sdkbackup.example/";

	public static String SERVER_URL_USE = "";
	
	public static String JH_SERVER_URL_1 = "https://juhesdk.aggregator.example/";
	public static String JH_SERVER_URL_2 = "https://juhesdk.apibackup.example/";
	
	public static String JH_SERVER_URL_USE = "";
	
	public static void initHttpsUrl(Activity mContext){
		String juhe_app_id = GGODXmlTools.readXmlMsg(mContext,"juhe_config.xml","JuHe_AppId");
		if(juhe_app_id == null){
			Constants.SERVER_URL_USE = Constants.SERVER_URL_1;
			JH_SERVER_URL_USE = JH_SERVER_URL_1;
		}else{
			if(juhe_app_id.equals("0")){
				Constants.SERVER_URL_USE = Constants.SERVER_URL_1;
				JH_SERVER_URL_USE = JH_SERVER_URL_1;
			}else{
				Constants.SERVER_URL_USE = "https://www"+juhe_app_id+".sdkserver.example/";
				JH_SERVER_URL_USE = "https://juhesdk"+juhe_app_id+".aggregator.example/";
			}
		}
		Log.d("kxd", "juheAppId = " + juhe_app_id);
	}

}
