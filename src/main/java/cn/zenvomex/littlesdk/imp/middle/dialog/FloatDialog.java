/*
 * Shows a small draggable button in a dialog window over the host activity, kept against the left
 * or right screen edge. onCreate sets up the window and places it from the constructor's side flag
 * and height fraction. It then starts an idle timer and a bind-status query. Timer ticks reach the
 * handler, which fades the button and then slides it partly off its edge. Touches stop the timer,
 * drag the window, snap it to the nearer edge on release and restart the timer; a still tap on an
 * already revealed button opens the user center.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import java.util.Timer;
import java.util.TimerTask;

public class FloatDialog extends Dialog {

	private View view;
	private Activity activity;
	private ImageView floatButton;
	private WindowManager.LayoutParams params;
	/**button按下的坐标*/
	private float initialTouchX,initialTouchY;
	
	/**
	 * Counts presses since the button was last hidden: 1 means this press only reveals it, 2 or
	 * more means a still tap opens the user center; the handler resets it to 0 when it hides the
	 * button.
	 */
	private int secondTouchOnFloatView = 0;
	
	private Point windowSize = new Point();
	
	private Timer timer;
	/**计时器标记*/
	private int timeCount = 8;
	
	/**
	 * Read by startCheckPhone during onCreate and again when a tap opens the user center, so
	 * setAccessToken must run before the dialog is shown for the query to use it.
	 */
	private String accessToken = "";
	/**悬浮框x轴初始位置，1，左，其它，右*/
	private int jh_x;
	/**悬浮框y轴初始位置*/
	private float jh_y;

	public FloatDialog(Activity context,int jh_x,float jh_Y) {
		super(context,context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
		activity = context;
		this.jh_x = jh_x;
		this.jh_y = jh_Y;
	}

	/**
	 * Gap between the window's y attribute and the view's real top on screen, measured on each
	 * press and subtracted while dragging so the button does not jump by that gap.
	 */
	private int Y_PianYi = 0;
	/**
	 * Replaces any running timer and resets the countdown to 20; after 1500 ms the timer thread
	 * sends a tick every 50 ms, and the handler stops it after 19 ticks, about 950 ms.
	 */
	private void startTimer(){
		if (timer != null) {
			timer.cancel();
	    	timer = null;
		}
		timer = new Timer();
		timeCount = 20;
		timer.schedule(new TimerTask() {      
            @Override      
            public void run() {      
    	        // 需要做的事:发送消息
            	Message message = new Message();      
            	message.arg1 = 0;
            	handler.sendMessage(message);    
            }      
        }, 1500,50);     
	}
	
	
	public void setAccessToken(String token){
		accessToken = token;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		LayoutInflater inflater = LayoutInflater.from(activity);
		view =  inflater.inflate(activity.getResources().getIdentifier("ggod_float_combine", "layout", activity.getPackageName()), null);

		this.setContentView(view);
		
		floatButton = (ImageView)findViewById(activity.getResources().getIdentifier("floatButton", "id", activity.getPackageName()));
		
		// The empty listener makes the button clickable, so its own touch handling claims
		// ACTION_DOWN even though onTouch returns false there, and the gesture's MOVE and UP
		// events keep arriving here.
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		floatButton.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				
				floatButton.getBackground().setAlpha(200);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					secondTouchOnFloatView++;
					// Only the first press after a hide slides the view back from where the hide
					// left it: 40 px left of place on the left edge, width minus 30 px on the
					// right.
					if(secondTouchOnFloatView < 2){
						//首次点击
						if(params.x <= windowSize.x / 2){
							
							AnimationSet animationSet = new AnimationSet(true);  
							TranslateAnimation translateAnimation = new TranslateAnimation(-40, 0, 0, 0);
				            animationSet.setDuration(100);
				            animationSet.addAnimation(translateAnimation);
				            animationSet.setFillAfter(true);
				            view.startAnimation(animationSet); 
							
						}else{
							AnimationSet animationSet = new AnimationSet(true);  
							TranslateAnimation translateAnimation = new TranslateAnimation(view.getWidth()-30, 0, 0, 0);
				            animationSet.setDuration(100);
				            animationSet.addAnimation(translateAnimation);
				            animationSet.setFillAfter(true);
				            view.startAnimation(animationSet);
						}
					}
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					
					Y_PianYi = Math.abs(params.y - location[1]);
					break;

				case MotionEvent.ACTION_UP:
					// Release snaps to the side holding the window's x: on a 1080 px wide display,
					// x 500 goes to 0 and x 600 goes to 1080.
					if(params.x <= windowSize.x / 2){
						params.x = 0;
						Window window = getWindow();
						window.setAttributes(params);
					}else{
						params.x = windowSize.x;
						Window window = getWindow();
						window.setAttributes(params);
					}
					timeCount = 20;
					startTimer();
					
					// Moving less than 10 px on both axes counts as a tap; both branches return
					// true, consuming the release.
					if((Math.abs(event.getRawX() - initialTouchX) < 10) && (Math.abs(event.getRawY() - initialTouchY) < 10)){
						Log.i("kxd", "button no移动");
						if(secondTouchOnFloatView >= 2){
							Intent i = new Intent();
							Bundle b = new Bundle();
							b.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJHY_USERCENTER);
							b.putString("ACCESS_TOKEN", accessToken);
							i.putExtras(b);
							i.setClass(activity, ContainerActivity.class);
							activity.startActivity(i);
							activity.overridePendingTransition(0, 0);
						}
						return true;
					}else{
						Log.i("kxd", "button已移动");
						return true;
					}
				case MotionEvent.ACTION_MOVE:
					params.x = (int) event.getRawX() - view.getWidth() / 2;
					params.y = (int) event.getRawY() - view.getHeight() / 2 - Y_PianYi;
					Window window = getWindow();
					window.setAttributes(params);
					break;
				}
				return false;
			}
		});
		
		//设置Dialog 是否可以通过返回键取消
		this.setCancelable(false);
		Window window = getWindow();
		params = window.getAttributes();		
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys stay with the host activity, and not touch modal, so touches
		// outside this small window reach the activity behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		
		params.gravity = Gravity.LEFT | Gravity.TOP;
		
		Display display = window.getWindowManager().getDefaultDisplay();
		windowSize.x = display.getWidth();
		windowSize.y = display.getHeight();
		
		Log.d("kxd", "windowSize.x = " + windowSize.x);
		Log.d("kxd", "windowSize.y = " + windowSize.y);
		
		// jh_x 1 starts at the left edge, any other value at the right; y is a fraction of display
		// height, so 0.5 on a 1920 px display gives 960.
		if(jh_x == 1){
			params.x = 0;
		}else{
			params.x = windowSize.x;
		}
		
		params.y = (int) (windowSize.y * jh_y);
		window.setAttributes(params);
		
		
		startTimer();
		startCheckPhone();
	}
	
	/**
	 * Built with the looper of the thread that constructs the dialog, so ticks sent from the Timer
	 * thread are handled there and may change views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()    
    {      
        @Override
        public void handleMessage(Message msg)    
        {      
            super.handleMessage(msg);      

            if (msg.arg1 == 0){
                if(timeCount > 0){
                	timeCount--;
                	// Alpha drops 7 per tick, from 193 at count 19 to 67 at count 1.
                	floatButton.getBackground().setAlpha(200 - (20 - timeCount) * 7);
                	// On the last tick the view slides off its edge and stays there through
                	// fill-after; resetting the press count makes the next press a reveal only.
                	if(timeCount == 1){
                		//动画消隐
                		if(params.x <= windowSize.x / 2){
                			AnimationSet animationSet = new AnimationSet(true);  
                			TranslateAnimation translateAnimation = new TranslateAnimation(0, -40, 0, 0);  
                			animationSet.setDuration(500);
                			animationSet.addAnimation(translateAnimation);
                			animationSet.setFillAfter(true);
                			view.startAnimation(animationSet);
                		}
                		else if(params.x > windowSize.x / 2){
                			 Log.d("kxd", "params.x 右" + view.getWidth()); 
                			AnimationSet animationSet = new AnimationSet(true);  
                			TranslateAnimation translateAnimation = new TranslateAnimation(0, view.getWidth()-30, 0, 0);  
                			animationSet.setDuration(500);
                			animationSet.addAnimation(translateAnimation);
                			animationSet.setFillAfter(true);
                			view.startAnimation(animationSet);
                		}
                		secondTouchOnFloatView = 0;
                		// a touch may have cancelled the timer while this tick was queued
                		if(timer != null){
                			timer.cancel();
                		}
                		timer = null;
                	}
                }
            }   
        }      
    }; 
    
    /**
	 * 查询绑定状态
	 */
	private void startCheckPhone(){
		// A reply of "0" swaps the button image to the not-bound logo, posted to the activity's UI
		// thread whatever thread delivers the reply; other replies and failures leave the image
		// unchanged.
		LittleApiImp.checkPhone(accessToken,new InnerCallback() {
			
			@Override
			public void onSuccess(String info) {
				if("0".equals(info)){
					Log.d("kxd", "startCheckPhone info = " + info);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							floatButton.setImageResource(activity.getResources().getIdentifier("zenvomex_company_logo_nobind", "drawable", activity.getPackageName()));
						}
					});
				}
			}
			
			@Override
			public void onFailed(String error) {
				
			}
		});
	}
}
