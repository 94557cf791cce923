/*
 * Hosts a signed-in account page inside a container activity. The constructor takes an access
 * token from the launching bundle, builds the screen from resources looked up by name, configures
 * a WebView and loads the server page with the token as a query parameter. A custom WebViewClient
 * hands mqq-family and tel: links to other apps. Two JavaScript-callable methods let the page set
 * the header title and report a logout. The close and back buttons share one click handler, and
 * the IContainerView lifecycle hooks are empty or return fixed values.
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import org.json.JSONException;
import org.json.JSONObject;

public class SJHYUserCenterWebView implements IContainerView,
		android.view.View.OnClickListener {

	private WebView sjhy_usercenter_webview;
	private Button sjhy_usercenter_close;
	private Button sjhy_usercenter_back;
	private TextView sjhy_usercenter_title;

	private ContainerActivity activity;
	/**
	 * Static, so it is shared by every instance and overwritten by each new construction.
	 */
	private static String accesstoken;

	public SJHYUserCenterWebView(final ContainerActivity activity, Bundle data) {
		this.activity = activity;
		// A missing key yields null here, which the string concatenation below turns into the text
		// "null" in the query.
		SJHYUserCenterWebView.accesstoken = data.getString("ACCESS_TOKEN");
		Log.d("kxd", "SJHYUserCenterWebView   token received = " + (accesstoken != null));
		// Layout and view ids are resolved by name at run time, so these names must match the
		// resources packaged with the host app.
		activity.setContentView(activity.getResources().getIdentifier(
				"ggod_usercenter_webview", "layout", activity.getPackageName()));
		sjhy_usercenter_close = (Button) this.activity.findViewById(activity
				.getResources().getIdentifier("sjhy_usercenter_close", "id",
						activity.getPackageName()));
		sjhy_usercenter_back = (Button) this.activity.findViewById(activity
				.getResources().getIdentifier("sjhy_usercenter_back", "id",
						activity.getPackageName()));
		sjhy_usercenter_title = (TextView) this.activity.findViewById(activity
				.getResources().getIdentifier("sjhy_usercenter_title", "id",
						activity.getPackageName()));

		sjhy_usercenter_webview = (WebView) this.activity.findViewById(activity
				.getResources().getIdentifier("sjhy_usercenter_webview", "id",
						activity.getPackageName()));
		sjhy_usercenter_close.setOnClickListener(this);
		sjhy_usercenter_back.setOnClickListener(this);

		sjhy_usercenter_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("kxd", "setWebViewClient onPageFinished");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True tells the WebView the URL was handled here and must not be loaded in the
				// page.
				boolean ret = true;
				Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : "
						+ url);
				if (url.startsWith("mqqwpa:") || url.startsWith("mqq:")
						|| url.startsWith("mqqapi:")) {
					if (checkAppInstalled(activity, "mqq://")) {
						Log.d("kxd", "QQ installed");
						Intent it = new Intent();
						it.setAction(Intent.ACTION_VIEW);
						it.setData(Uri.parse(url));
						activity.startActivity(it);
						return ret;
					} else {
						Log.d("kxd", "QQ not installed");
						Toast.makeText(activity, "请先安装QQ客户端!",
								Toast.LENGTH_SHORT).show();
					}

				}
				// Opens the dialer with the number prefilled rather than placing the call. Every
				// other URL gets the superclass answer, which lets the WebView load it itself.
				if (url.startsWith("tel:")) {
					Intent it = new Intent();
					it.setAction(Intent.ACTION_DIAL);
					it.setData(Uri.parse(url));
					activity.startActivity(it);
				} else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}
		});
		sjhy_usercenter_webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsConfirm");
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {

				// Only logs; no full-screen view is attached and the callback is not invoked here.
				Log.i("kxd", "setWebChromeClient onShowCustomView");
			}

			@Override
			public void onHideCustomView() {
				Log.i("kxd", "setWebChromeClient onHideCustomView");
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsAlert");
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		WebSettings webSetting = sjhy_usercenter_webview.getSettings();

		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(this.activity
				.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.activity
				.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.activity
				.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Exposes the methods marked @JavascriptInterface to page scripts as window.android, e.g.
		// android.startTitle(...).
		sjhy_usercenter_webview.addJavascriptInterface(this, "android");
		// With token abc the URL is SERVER_URL_USE followed by usercenter/index?access_token=abc;
		// the token is appended as-is.
		String url = Constants.SERVER_URL_USE + "usercenter/index"
				+ "?access_token=" + accesstoken;
		sjhy_usercenter_webview.loadUrl(url);
	}

	/**
	 * Returns true when some installed activity resolves an ACTION_VIEW intent for the given URI.
	 * That resolution stands in for "the app is installed".
	 */
	private boolean checkAppInstalled(Context context, String appurl) {

		Uri uri = Uri.parse(appurl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context
				.getPackageManager());
		return componentName != null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reports every key as handled, whatever its code.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name on each click. The two checks are independent, so a view
		// matching neither id is ignored.
		if (v.getId() == activity.getResources().getIdentifier(
				"sjhy_usercenter_close", "id", activity.getPackageName())) {
			activity.finish();
		}
		if (v.getId() == activity.getResources().getIdentifier(
				"sjhy_usercenter_back", "id", activity.getPackageName())) {
			// Back moves only within the page history; with no history, the tap does nothing and
			// the screen stays open.
			if (sjhy_usercenter_webview.canGoBack()) {
				sjhy_usercenter_webview.goBack();

			}
		}

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestory() {

	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Page script calls this on a WebView background thread, so the view update is posted to the
	 * UI thread. Input such as {"title":"Account"} sets the header to Account. Malformed JSON or a
	 * missing title key throws JSONException, which is printed and leaves the title unchanged.
	 */
	@JavascriptInterface
	public void startTitle(final String str) {
		Log.d("kxd", "title = " + str);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(str);
					sjhy_usercenter_title.setText(json.getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@JavascriptInterface
	public void startLoginOut(final String str) {
		Log.d("kxd", "startLoginOut = " + str);
		// The page's string goes unchanged to the SDK logout callback first, on the bridge thread,
		// and only then is the screen closed.
		GGodSdkImp.instance().getLogoutCallback().onSuccess(str);
		activity.finish();
	}
}
