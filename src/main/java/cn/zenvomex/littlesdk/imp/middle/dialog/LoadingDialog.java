/*
 * Shows a progress dialog whose text comes from the constructor, with the system bars hidden for
 * full-screen display. Passing a Callback makes it non-cancelable, so Back reports onCancel to the
 * caller while the dialog stays open; without one, Back closes it.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	private String message = "";
	private Callback callback;
	private Context context;
	
	public LoadingDialog(Context context, String message){
		super(context, context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
		this.message = message;
		this.context = context;
		hideBottomUIMenu();
	}
	
	public LoadingDialog(Context context, String message, Callback callback){
		super(context, context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
		this.message = message;
		this.callback = callback;
		this.context = context;
		hideBottomUIMenu();
	}
	
	/**
	 * Runs from both constructors and again in onCreate. API 12 to 18 set one visibility value,
	 * API 19 and up set the immersive full-screen flags plus a translucent navigation bar, and API
	 * 11 and lower are left alone.
	 */
	@SuppressLint("NewApi")
	protected void hideBottomUIMenu() {

        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideBottomUIMenu();
		setContentView(context.getResources().getIdentifier("ggod_progressbar", "layout", context.getPackageName()));
		TextView text = (TextView)findViewById(context.getResources().getIdentifier("text", "id", context.getPackageName()));
		text.setText(this.message);
		// Only with a callback is Back kept from closing the dialog.
		if(callback != null){
			this.setCancelable(false);
		}
	}
	
	public interface Callback{
		public void onCancel();
	}
	
	@Override
	public void onBackPressed() {
		if(callback != null){
			callback.onCancel();
		}
		// Dialog.onBackPressed cancels only a cancelable dialog, so with a callback the dialog
		// remains shown after onCancel and the caller must dismiss it.
		super.onBackPressed();
	}
}
