/*
 * Wraps android.util.Log so debug, error, warning and verbose messages are written only while
 * LittleSDK.DEBUG_MODE is true; otherwise each call does nothing.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.util.Log;

import cn.zenvomex.littlesdk.LittleSDK;

public class GGodLog {

	public static void d(String tag, String msg) {
		if(LittleSDK.DEBUG_MODE){
			Log.d(tag, msg);
		}
	}


	public static void e(String tag, String msg) {
		if(LittleSDK.DEBUG_MODE){
			Log.e(tag, msg);
		}
	}

	
	public static void w(String tag, String msg) {
		if(LittleSDK.DEBUG_MODE){
			Log.w(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if(LittleSDK.DEBUG_MODE){
			Log.v(tag, msg);
		}
	}
}
