/*
 * Shows a web payment page inside a ContainerActivity. The constructor loads the layout, reads the
 * order fields from the Bundle and sets up the WebView, then calls toWebPay. toWebPay asks
 * createOrder for a server order id and loads a page URL built from that id. Links whose URL
 * starts with alipay or weixin are handed to another app through a VIEW intent. The close button
 * and the key handler both report "close web pay" through the pay callback. Several fields are
 * static, so each new instance overwrites the values that earlier instances and their callbacks
 * read.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.SJNewWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WYPayView implements IContainerView {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	
	/**
	 * Static, so the WebView callbacks and createOrder always use the activity from the most
	 * recent construction.
	 */
	private static ContainerActivity activity;
	private static String roleLevel = "";
	private static String roleId = "";
	private static int account = 0;
	private static String userId = "";
	private static String appOrderId = "";
	private static int gateway = 0;	
	private static String orderType = "";	
	private String productName = "";
	private String productId = "";
	private int amout = 0;
	private String appName = "";
	private String accessToken = "";
	private String cardNum = "";
	private String cardPwd = "";
	private String denomination = "";
	private String extend = "";
	private String orderId = "";
	
	private WebView webView;
	private Button close;

	public WYPayView(final ContainerActivity context, Bundle bundle) {	
		activity = context;
		orderType = "webpay";
		// Resources are looked up by name at run time through getIdentifier, which returns 0 for a
		// missing name, so these layout and id names must exist in the host package.
		activity.setContentView(activity.getResources().getIdentifier("zenvomex_wypay_webview", "layout" ,activity.getPackageName()));
		webView = (WebView)activity.findViewById(activity.getResources().getIdentifier("wypay_webview", "id" ,activity.getPackageName()));
		close = (Button)activity.findViewById(activity.getResources().getIdentifier("wypay_bt_close", "id" ,activity.getPackageName()));		
		
		// getString without a default gives null for an absent key, so callers must supply
		// EXTEND_INFO: createOrder calls compareTo on extend. getInt gives 0 for an absent ACCOUNT
		// or GATEWAY.
		productName = bundle.getString("PRODUCT_NAME");
		productId = bundle.getString("PRODUCT_ID");
		account = bundle.getInt("ACCOUNT");
		appName = bundle.getString("APP_NAME");
		userId = bundle.getString("USER_ID");
		accessToken = bundle.getString("ACCESS_TOKEN");
		appOrderId = bundle.getString("APP_ORDER_ID");
		gateway = bundle.getInt("GATEWAY");
		extend = bundle.getString("EXTEND_INFO");
		roleId = bundle.getString("ROLE_ID","0");
		roleLevel = bundle.getString("ROLE_LEVEL","0");

		// 设置WebView属性，能够执行Javascript脚本
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("kxd", "setWebViewClient onPageFinished");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A return of true keeps the WebView from loading the URL itself, and both app
				// hand-offs return it. When the app is missing, control falls through to the base
				// class decision.
				boolean ret = true;
				if(url.startsWith("alipay")){
					boolean ali_installed = checkAppInstalled(activity, "alipays://");
					if(ali_installed){
						Log.d("kxd", "alipay installed");	
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						activity.startActivity(intent);
						return ret;
					} else {
						Log.d("kxd", "alipay not installed");					
					}			
				} 
				if(url.startsWith("weixin")){
					boolean weixin_installed = checkAppInstalled(activity, "weixin://");
					if(weixin_installed){
						Log.d("kxd", "weixin installed");	
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						activity.startActivity(intent);
						return ret;
					} else {
						Log.d("kxd", "weixin not installed");
						// Only the weixin branch tells the user that the app is missing. A missing
						// alipay app is only logged.
						Toast.makeText(activity, "请先安装微信客户端!", Toast.LENGTH_SHORT).show();					
					}			
				}  
				ret = super.shouldOverrideUrlLoading(view, url);
				return ret;
			}
		});
        webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsConfirm");
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
				Log.i("kxd", "setWebChromeClient onShowCustomView");			
			}

			@Override
			public void onHideCustomView() {
				Log.i("kxd", "setWebChromeClient onHideCustomView");						
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsAlert");			
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
        });
		// JavaScript and DOM storage are enabled for the loaded page. App cache, databases and
		// geolocation data are kept in private app directories named appcache, databases and
		// geolocation.
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		ws.setSupportMultipleWindows(false);
		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setAppCacheMaxSize(Long.MAX_VALUE);
		ws.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
		ws.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
		ws.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// The page loads only after the server replies to the order request, so the WebView stays
		// empty until then.
		toWebPay();
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing is reported through the success callback with the fixed text "close web
				// pay", and the activity is then finished. The actual payment outcome is not
				// checked here.
				GGodSdkImp.instance().getPayCallback().onSuccess("close web pay");
				activity.finish();
			}
		});
	}
	
	public boolean parseScheme(String url) {   
	    if (url.contains("platformapi/startapp")) {   
	        return true;   
	    } else if (url.contains("platformapi") && url.contains("startapp")) {   
	        return true;   
	    }   
	    return false;   
	}	
	
	/**
	 * Reports whether any activity resolves a VIEW intent for the URI. resolveActivity returns
	 * null when nothing handles it, which gives false.
	 */
	public static boolean checkAppInstalled(Context context, String uri){   
	    boolean installed = false;
        Uri uri2 = Uri.parse(uri); 
        Intent it = new Intent(Intent.ACTION_VIEW,uri2); 
        ComponentName comp = it.resolveActivity(context.getPackageManager()); 
        if(comp != null) { 
            installed = true;
        } else { 
            installed = false;
        }	   
	    return installed;   
	}   
	
	/**
	 * Invoked only on a successful server reply that carries an order_id.
	 */
	private interface OnCreateOrder{
		void onOrderCreated(String orderId);
	}
	private void createOrder(String extra, final OnCreateOrder callback){
		String clientId = GGodSdkImp.instance().getAppKey();	
		String appPrivateKey = GGodSdkImp.instance().getAppPrivateKey();	
		String appChannel = GGodSdkImp.instance().getAppChannel();		
		// The string to sign is the app private key followed by name/value pairs with no
		// separators, in alphabetical order of name. The extend pair is left out entirely when
		// extend is empty. For example, account 600 contributes "account600". Any change to names
		// or order changes the MD5 digest.
		String result = appPrivateKey 
		+ "access_token"+ accessToken + "account"+ Integer.toString(account) + "app_name"+ appName 
		+ "app_order_id"+ appOrderId + "channel"+ appChannel	+ "client_id"+ clientId
		+ (extend.compareTo("")==0? "" :("extend" + extend))+"extra"+ extra +  "gateway"+ Integer.toString(gateway) 
		+ "order_type"+ orderType + "product_id"+ productId + "product_name"+ productName + "user_id"+ userId;
		String sign = CommonUtils.instance().md5(result);
		Log.d("kxd", "sign = " + sign);
		// The package name is sent as the server parameter.
		String server = activity.getPackageName();
		WebAPI.getInstance().sanjiuCreateOrder(accessToken, userId, productName, productId, account
			, appOrderId, appName, clientId, gateway, appChannel, orderType, extra, extend, sign, server, new SJNewWebResult() {
			@Override
			public void result(String data) {
				Log.d("kxd", "1 onSuccess = " + data);
				try {
					JSONObject jsonObj = new JSONObject(data);
					// On an error reply or JSON that cannot be parsed, the callback is never
					// called. No page loads and the user sees no message.
					if (jsonObj.has("error")) {// 错误
						return ;
					} else {
						// The id is kept in the orderId field and also passed to the callback.
						orderId = jsonObj.getString("order_id");
						Log.d("kxd", "2 onSuccess = " + orderId);
						callback.onOrderCreated(orderId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
 
	public void toWebPay(){
		// The extra value is part of the signature. For example, account 600 gives "webpay:600".
		String extra = "webpay:" + account;
		createOrder(extra, new OnCreateOrder() {
			@Override
			public void onOrderCreated(String orderId) {
				Log.d("kxd", "orderId 1 = " +  orderId);
				// The order id is appended to the base URL without encoding, giving SERVER_URL_USE
				// + "sanjiu/index?orderId=" + id.
				final String url_webpay = Constants.SERVER_URL_USE + "sanjiu/index?orderId=" + orderId;			
				Log.d("kxd", "web pay url = " + Constants.SERVER_URL_USE);
				webView.loadUrl(url_webpay);
			}
		});
	}
	
 
	public void showMsg(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onResume() {
	}
	
	@Override
	public void onDestory(){
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Consumes every key event routed here by returning true and reports the close callback,
		// but unlike the close button it does not finish the activity.
		GGodSdkImp.instance().getPayCallback().onSuccess("close web pay");
		return true;
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		Log.d("kxd", "requestCode = " + requestCode);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
