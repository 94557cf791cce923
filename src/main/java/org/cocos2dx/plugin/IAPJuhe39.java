/*
 * Runs in-app purchases through JuHeSdk.doJuHePay and reports each outcome to IAPWrapper.
 * payForProduct copies keys from the purchase table into a JuHePayInfo on the main thread. The pay
 * callback, or any exception while building and submitting the order, ends in payResult with 0 for
 * success or 1 for failure. The constructor must run first: it stores the Activity and this
 * instance in static fields that the toast and payResult use, so the most recently built instance
 * receives all results.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHePayInfo;

import java.util.Hashtable;

public class IAPJuhe39 implements InterfaceIAP {
	private static final String LOG_TAG = "IAPJuhe39";
	private static Activity mContext = null;
	private static IAPJuhe39 mAdapter = null;
	private static boolean bDebug = false;
	
	protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
        Log.d(LOG_TAG, msg);
    }
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public IAPJuhe39(Context context) {
        mContext = (Activity)context;
        mAdapter = this;
    }

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		LogD("configDeveloperInfo iap");
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
		final Hashtable<String, String> curInfo = info;
		
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try
		    	{
		    		JuHePayInfo juHePayInfo = new JuHePayInfo();
		    		
	            	// Key names differ in case (orderId, productID) and must match what the caller
	            	// sends. Missing keys reach the setters as null, except the two defaulted
	            	// below.
	            	String orderID = curInfo.get("orderId");
	    			String productID = curInfo.get("productID");
	        		String productName = curInfo.get("productName");
	        		
	        		String productDesc = curInfo.get("productDesc");
	        		// An empty description falls back to the product name, and a missing or empty
	        		// amount falls back to 1.
	        		if(productDesc == null || TextUtils.isEmpty(productDesc))
	        		{
	        			productDesc = productName;
	        		}

	    			String productPrice = curInfo.get("productPrice");
	    			
	    			String productAmount = curInfo.get("productAmount");
	    			if(productAmount == null || TextUtils.isEmpty(productAmount))
	        		{
	    				productAmount = "1";
	        		}

	    			String roleId = curInfo.get("roleId");
	    			String roleName = curInfo.get("roleName");
	    			
	    			String roleLevel = curInfo.get("roleLevel");
	    			String serverId = curInfo.get("serverId");
	    			String serverName = curInfo.get("serverName");
	    			
	    			String extra = curInfo.get("ext");
	    			
	    			juHePayInfo.setProductName(productName);
	    			juHePayInfo.setProductId(productID);
	    			juHePayInfo.setCpOrderId(orderID);
	    			juHePayInfo.setProductDesc(productDesc);
	    			juHePayInfo.setProductPrice(productPrice);
	    			juHePayInfo.setProductNumber(productAmount);
	    			juHePayInfo.setExtra(extra);
	    			
	    			juHePayInfo.setRoleId(roleId);
	    			juHePayInfo.setRoleName(roleName);
	    			juHePayInfo.setRoleLevel(roleLevel);
	    			juHePayInfo.setServerId(serverId);
	    			juHePayInfo.setServerName(serverName);

	            	JuHeSdk.getInstance().doJuHePay(juHePayInfo, new OnPayCallBack() {
	    	        	//after pay success ,will call run this method
	    	        	@Override
	    	            public void onPaySuccess(String msg) {
		    	        	Log.d("kxd","Demo pay success , msg = " + msg);
		    	        	payResult(0,msg);
					}
					//if pay failed ,will call run this method
					@Override
					public void onPayFailed(String errorCode, String errorMsg, String errorExt) {
		    	        	Log.d("kxd","Demo pay failed, errorcode = " + errorCode + ", errorMsg = " + errorMsg);
		    	        	String erroInfo = String.format("支付失败:errorcode = %s errorMsg = %s", errorCode, errorMsg);
		                    Toast.makeText(mContext, erroInfo,Toast.LENGTH_SHORT).show();
		                    payResult(1, errorCode);
					}
					});
		    	}
		    	catch(Exception e) {
		    		payResult(1, "Unkonw Error");
		    		LogE("Unknow Error!", e);
		    	}
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "";
	}

	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}

	@Override
	public boolean isSupportFunction(String function) {
		return false;
	}
	
	/**
	 * Sends the result to IAPWrapper with the static mAdapter, so it depends on the constructor
	 * having run.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("IAPJuhe39 result : " + ret + " msg : " + msg);
	}

}
