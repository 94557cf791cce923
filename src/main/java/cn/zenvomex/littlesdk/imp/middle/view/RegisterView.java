/*
 * Runs an SDK account registration screen inside a ContainerActivity. The constructor inflates the
 * layout and wires every control. The register button validates the input, then calls
 * startRegister, or startBindAccount when the bundle's "tourist" flag is set. Both calls go
 * through LittleApiImp with an InnerCallback. On success they save a screenshot of the form, and a
 * background thread waits two seconds before posting to handler. handler then stores or returns
 * the credentials with setResult and finishes the activity. The three EditText fields are shared
 * state: validation, the network calls and handler each re-read them, so their contents must not
 * change between submit and finish.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView implements IContainerView{

	private ContainerActivity activity;
	private EditText username;
	private EditText password;
	private EditText second;
	/**
	 * Read once from the bundle; it changes the button label, which server call is made and which
	 * result code handler returns.
	 */
	private boolean isTourist;

	public RegisterView(ContainerActivity activity,Bundle bundle) 
	{
		this.activity=activity;
		isTourist=bundle.getBoolean("tourist");
		bundle.getBoolean("IS_LANDSCAPE");
		// Every layout, id, string and drawable is resolved by name with getIdentifier at runtime,
		// so each name must exist in the host package's resources or lookups yield 0 and
		// findViewById returns null.
		activity.setContentView(activity.getResources().getIdentifier("zenvomex_register_land", "layout", activity.getPackageName()));

		ll_registerview_useragent = ((LinearLayout)activity.findViewById(activity.getResources().getIdentifier("ll_registerview_useragent", "id", activity.getPackageName())));
		
		username=(EditText)activity.findViewById(activity.getResources().getIdentifier("register_edit_user", "id", activity.getPackageName()));
		// Chains IME focus: Next on the username moves to password, and returning true consumes
		// the action so the default focus search does not also run.
		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					password.requestFocus();
					return true;
				}
				return false;
			}
		});
		
		password=(EditText)activity.findViewById(activity.getResources().getIdentifier("register_edit_pwd", "id", activity.getPackageName()));
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					second.requestFocus();
					return true;
				}
				return false;
			}
		});
		second=(EditText)activity.findViewById(activity.getResources().getIdentifier("register_edit_second", "id", activity.getPackageName()));
		// Done on the confirm field only hides the keyboard and never submits; the user must still
		// press the register button.
		second.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId==EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled =  true;
				}
				return handled;
			}
		});
		
		sanjiu_bt_agree_3 = (Button)activity.findViewById(activity.getResources().getIdentifier("sanjiu_bt_agree_3", "id", activity.getPackageName()));
		// Flips sanjiu_agree and swaps the drawable; because the field starts true, the first
		// click clears agreement and shows the unchecked image.
		sanjiu_bt_agree_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sanjiu_agree)
				{
					sanjiu_agree = false;
					sanjiu_bt_agree_3.setBackgroundResource(RegisterView.this.activity.getResources().getIdentifier("ggod_unok", "drawable", RegisterView.this.activity.getPackageName()));	
				}
				else 
				{
					sanjiu_agree = true;		
					sanjiu_bt_agree_3.setBackgroundResource(RegisterView.this.activity.getResources().getIdentifier("ggod_ok", "drawable", RegisterView.this.activity.getPackageName()));
				}
			}
		});
		
		sanjiu_agree2_3 = (TextView)activity.findViewById(activity.getResources().getIdentifier("sanjiu_agree2_3", "id", activity.getPackageName()));
		sanjiu_agree2_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a second ContainerActivity on the agreement web view function code with
				// request code 1; onResult ignores whatever comes back.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJXY_WEBVIEW);
				intent.putExtras(bundle);
				intent.setClass(RegisterView.this.activity,ContainerActivity.class);
				RegisterView.this.activity.startActivityForResult(intent,1);
				RegisterView.this.activity.overridePendingTransition(0, 0);
			}
		});
		// When the agreement row is hidden, sanjiu_agree keeps its default true, so the agreement
		// check at submit always passes.
		if(GGodSdkImp.instance().getUserAgentFlag())
			ll_registerview_useragent.setVisibility(View.VISIBLE);
		else 
			ll_registerview_useragent.setVisibility(View.GONE);
		
		// Prefills all three fields before any listener can fire, so the default values already
		// pass every check below.
		randomUsername();
		Button register= (Button)activity.findViewById(activity.getResources().getIdentifier("register", "id", activity.getPackageName()));
		if(isTourist)
		{
			register.setText("注册（绑定为正式账号）");
		}
		register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ContainerActivity activity = RegisterView.this.activity;
				// Checks run in a fixed order: agreement, empty username, empty password,
				// mismatch, digits-only, username length 6 to 20, character set, password length 6
				// to 20; the first failure shows a toast and stops.
				if(!sanjiu_agree)
				{
					Toast.makeText(activity,activity.getResources().getString(activity.getResources().getIdentifier("sanjiu_agree_toast","string",activity.getPackageName())), Toast.LENGTH_SHORT).show();
				}else
				{
					String username = RegisterView.this.username.getText().toString().trim();
					String password = RegisterView.this.password.getText().toString();
					String secondpassword = RegisterView.this.second.getText().toString();
					if(username.length() == 0) {
						Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
					}else if(password.length() == 0) {
						Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
					}else if(!password.equals(secondpassword)) {
						Toast.makeText(activity, "对不起你两次输入的密码不匹配", Toast.LENGTH_SHORT).show();
					}else {
						// Parsing succeeds only for an optional sign followed by digits, so
						// "123456789" is rejected here, while "abc123" throws and falls through to
						// the remaining checks in the catch block.
						try {
							// any length of digits, not only what fits an int
							new BigInteger(username);
							Toast.makeText(activity, "账号不能为纯数字", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							// Lengths count the trimmed username: " sjhy12 " trims to "sjhy12",
							// six characters, and passes.
							if(username.length() < 6 || username.length() > 20) {
								Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_username_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
							}else if(!isValidUsername(username)) {
								Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_username_have_wrong_element", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
							}else if(password.length() < 6 || password.length() > 20) {
								Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_password_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
							}else {
								if(isTourist)
									startBindAccount();
								else 
									startRegister();
							}
						}
					}
				}
			}
		});
		Button back=(Button)activity.findViewById(activity.getResources().getIdentifier("back", "id", activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterView.this.activity.finish();				
			}
		});
	}

	/**
	 * value1 and value2 are appended without padding, giving 2 to 8 digits. For example, 37 and
	 * 5021 give "sjhy375021", and the shortest case is "sjhy00", still six characters. The
	 * password uses value3 in 10 to 10009, so it is 6 to 9 characters, and the confirm field gets
	 * the same text.
	 */
	private void randomUsername() {
		Random rand = new SecureRandom();
		int value1 = rand.nextInt(10000);
		int value2 = rand.nextInt(10000);
		int value3 = rand.nextInt(10000) + 10;
		username.setText("sjhy" + value1 + value2);
		
		String tempStr2 = "sjhy"+value3;
		password.setText(tempStr2);
		second.setText(tempStr2);
	}

	protected void startBindAccount() {
		// Re-reads the fields rather than taking parameters, matching the values the submit
		// handler just validated.
		String username = RegisterView.this.username.getText().toString().trim();
		String password = RegisterView.this.password.getText().toString();
		final LoadingDialog dialog = new LoadingDialog(activity,activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_start_to_register", "string", activity.getPackageName())));
		dialog.show();
		Log.d("kxd", "bind1");
		// Reads the stored tourist row so its username can be sent with the new credentials; the
		// name is read as an argument before the cursor is closed at the end of this method.
		Cursor cursor = UserDBManager.getInstance().searchTouristUserInfo();
		Log.d("kxd", "bind2");
		LittleApiImp.bindAccount(cursor.getString(cursor.getColumnIndex("username")), username, password, new InnerCallback() {
			@Override
			public void onSuccess(String info) {
				// the tourist now logs in under the new name: its old row would offer a dead login
				UserDBManager.getInstance().deleteTouristUserInfo();
				saveAccountPic("绑定");
				dialog.dismiss();
				// Waits two seconds off the UI thread, leaving the long toast from saveAccountPic
				// on screen, then posts arg1 1 so handler takes the bind branch.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try{Thread.currentThread().sleep(2000);}catch(InterruptedException ie){ie.printStackTrace(); }
						Message msg = new Message();
						msg.arg1 = 1;
						handler.sendMessage(msg);								
					}
				}).start();
			}
			@Override
			public void onFailed(String error) {
				// On failure the screen stays open with the fields intact, so the user can edit
				// them and retry.
				dialog.dismiss();
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}
		});
		cursor.close();
	}

	private void startRegister(){
		String username = RegisterView.this.username.getText().toString().trim();
		String password = RegisterView.this.password.getText().toString();
		final LoadingDialog dialog = new LoadingDialog(activity,activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_start_to_register", "string", activity.getPackageName())));
		dialog.show();
		LittleApiImp.register(username,password,new InnerCallback() {
			
			private int count = 0;
			@Override
			public void onSuccess(String info) {
				dialog.dismiss();
				try {
					// The reply must be JSON with an "id" string, which is passed to the loaded
					// SDK's sjRegister. A parse error is only printed, and the screenshot and
					// delayed close still run.
					JSONObject json = new JSONObject(info);
					Log.d("kxd", "register info = " + info);
					SDKLoader.instance().getSDK().sjRegister(json.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				saveAccountPic("注册");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try{Thread.currentThread().sleep(2000);}catch(InterruptedException ie){ie.printStackTrace(); }
						Message msg = new Message();
						// arg1 0 routes handler to the registration branch, which saves the
						// account locally before finishing.
						msg.arg1 = 0;
						handler.sendMessage(msg);								
					}
				}).start();
			}
			@Override
			public void onFailed(String error) {
				Log.d("kxd", "reg failed, error = " + error);
				dialog.dismiss();
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean isValidUsername(String username) {
		// Accepts only ASCII letters and digits. "user_01" fails at the underscore, and full-width
		// or accented letters fail too. An empty string would return true, but the length check
		// runs first.
		for(int i = 0; i < username.length(); i++) {
			char c = username.charAt(i);
			if(c >= 'A' && c <= 'Z') {
				continue;
			}else if(c >= 'a' && c <= 'z') {
				continue;
			}else if(c >= '0' && c <= '9') {
				continue;
			}else {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event){
		return true;
	}
	
	@Override
	public void onResult(int requestCode,int resultCode,Intent data) {
		
		
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false for back presses.
		return false;
	}
	
	@Override
	public void onDestory(){
		
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this view, so
	 * handleMessage runs there; this lets it touch views and finish the activity after the worker
	 * thread posts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 0) {	
				// Registration branch: stores the plain username and password in the local user
				// database with the two "0" flags, then returns both with result code 10.
				UserDBManager.getInstance().addUserInfo(RegisterView.this.username.getText().toString().trim(), RegisterView.this.password.getText().toString(), "0", "0");
				Intent intent = new Intent();
				intent.putExtra("username", RegisterView.this.username.getText().toString().trim());
				intent.putExtra("password", RegisterView.this.password.getText().toString());
				RegisterView.this.activity.setResult(10,intent);
				RegisterView.this.activity.finish();
			}else if(msg.arg1 == 1){
				Log.d("kxd", "bind3");
				Intent intent = new Intent();
				intent.putExtra("username", RegisterView.this.username.getText().toString().trim());
				// Bind messages come only from startBindAccount, which is reached only when
				// isTourist is set. In that case the caller receives the MD5 of the password and
				// result code 30.
				if(isTourist) {
					intent.putExtra("password", CommonUtils.instance().md5(RegisterView.this.password.getText().toString()));
					RegisterView.this.activity.setResult(30,intent);
				}else {
					intent.putExtra("password", RegisterView.this.password.getText().toString());
					RegisterView.this.activity.setResult(10,intent);
				}
				RegisterView.this.activity.finish();
			}
		}
	};


	
	@Override
	public void onResume() {
		
	}
	
	private Button sanjiu_bt_agree_3;
	private TextView sanjiu_agree2_3;
	/**
	 * Starts true, so the form can be submitted without touching the checkbox.
	 */
	private boolean sanjiu_agree = true;
	private LinearLayout ll_registerview_useragent;
	
	private void saveAccountPic(String msg) {
		// Draws the reg_lin view into a bitmap the size of the default display and writes it as a
		// PNG to the root of external storage. The file is named "sjhy_", the msg label, "_" and a
		// 14-digit yyyyMMddHHmmss timestamp. It then registers the image with the gallery.
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        
        SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");     
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间             
		String   str   =   formatter.format(curDate); 
		String filename = "sjhy_" + msg + "_" + str + ".png";
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String imgFile = path + "/" + filename;
        
        View rootView = activity.findViewById(activity.getResources().getIdentifier("reg_lin", "id", activity.getPackageName())); 
        // The bitmap is full display size whatever the view's size; any area the view does not
        // draw stays transparent in the PNG.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(newb);
        rootView.draw(canvas);
        
        File file = new File(imgFile);
        FileOutputStream out;
       
        try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened, the method returns before the toast and gallery steps,
			// and the caller still goes on to close the screen.
			return;
		}
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        newb.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	Toast.makeText(activity, msg + "成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!\n为了您的帐号安全，请前往个人中心绑定手机和邮箱！", Toast.LENGTH_LONG).show();
        try {
			// Inserting into MediaStore gives the gallery its own copy of the image; a missing
			// file is only printed.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), filename, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        Uri uri = Uri.fromFile(file);
        // The scan broadcast asks the media scanner to index the written file at its own path as
        // well.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
}
