/*
 * Shows a fixed web page in a container activity with one close button that finishes the activity;
 * the launching bundle is not read, and the IContainerView hooks are empty or return constants.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class SjxyWebView implements IContainerView {

    private WebView webView;
    private ContainerActivity activity;
    private Button close;

    public SjxyWebView(ContainerActivity activity, Bundle data) {
        this.activity = activity;
        this.activity.setContentView(activity.getResources().getIdentifier("zenvomex_sjxy_webview", "layout", activity.getPackageName()));
        webView = (WebView)this.activity.findViewById(activity.getResources().getIdentifier("sjxy_webview","id",activity.getPackageName()));
        close = (Button)this.activity.findViewById(activity.getResources().getIdentifier("sjxy_bt_close","id",activity.getPackageName()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // links that ask for a new window open in this one, as the chrome client creates none
        webView.getSettings().setSupportMultipleWindows(false);
        // A plain WebViewClient makes followed links load inside this view instead of being handed
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The address is fixed, so every instance opens the same page.
        webView.loadUrl("https://portal.example/public/web/index.html");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Closes the whole hosting activity, not just the page.
               activity.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled, whatever its code.
        return true;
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
}
