/*
 * A login screen placed inside ContainerActivity that shows saved accounts passed in the bundle
 * under "account". It puts the selected account in a text field and lets the user log in with it,
 * register or bind, pick or delete another saved account, or open other screens. Each sub-screen
 * is another ContainerActivity started with a FUNCTION_CODE and request code 1. Their results come
 * back through onResult, which may start a login. startLogin calls LittleApiImp.login, writes the
 * account to UserDBManager, hands the raw result to the SDK login callback and finishes the
 * activity. The handlers share firstUserInfo, isTourist, is_clockwise, sanjiu_agree and
 * isRegister.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.common.SJNewWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserDBManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TouristView implements IContainerView,OnClickListener{
	/**
	 * Rebuilt by every buttonAnimation call; the previous instance is simply replaced.
	 */
	private RotateAnimation animation;
	/**
	 * Start and end angles for the arrow, set by the caller just before buttonAnimation: 0 to 180
	 * when opening the account list, 180 to 0 when closing it.
	 */
	private float fromRoate;
	private float toRoate;
	
	
    // 向左还是右旋转的标志位  
    private boolean is_clockwise=true;
    
    private ContainerActivity activity;
	private RelativeLayout touristrelatelayout;
	private RelativeLayout relate;
	private Button login;
	private Button register;
	private ListView default_lv;
	private TextView default_tv;
	private ImageView default_iv;
	/**
	 * The same List object is given to AccountBaseAdapter, so deletions in the adapter also shrink
	 * this list and item-click positions stay aligned with it.
	 */
	private List<UserInfo> list;
	/**
	 * The account the login button uses; set from the list head here, by an item click, or after
	 * the selected row is deleted.
	 */
	private UserInfo firstUserInfo;
	/**
	 * Sent as "tourist" to the register screen; true only while the selected account is a tourist
	 * that is not yet bound.
	 */
	private boolean isTourist;
	/**
	 * Agreement checkbox state; starts checked, and both login and register stop with a toast
	 * while it is false.
	 */
	private boolean sanjiu_agree=true;
	private Button sanjiu_bt_agree_2;
	private TextView sanjiu_agree2_2;
	private LinearLayout ll_defaultlogin_useragent;
	/**
	 * Every view is found by resource name through getIdentifier, so the layout and ids must exist
	 * under these exact names in the host package.
	 */
	public TouristView(ContainerActivity activity,Bundle bundle){
		this.activity = activity;
		activity.setContentView(activity.getResources().getIdentifier("gameod_default_login", "layout", activity.getPackageName()));
		touristrelatelayout=(RelativeLayout)activity.findViewById(activity.getResources().getIdentifier("touristrelatelayout", "id", activity.getPackageName()));
		relate = (RelativeLayout)activity.findViewById(activity.getResources().getIdentifier("defaultrelate", "id", activity.getPackageName()));
        relate.setOnClickListener(this);
        login=(Button)activity.findViewById(activity.getResources().getIdentifier("defaultlogin", "id", activity.getPackageName()));
        login.setOnClickListener(this);
        register=(Button)activity.findViewById(activity.getResources().getIdentifier("defauleregister", "id", activity.getPackageName()));
        register.setOnClickListener(this);
        default_lv = (ListView) activity.findViewById(activity.getResources().getIdentifier("listview_default", "id", activity.getPackageName()));
	    default_tv = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_default", "id", activity.getPackageName()));
	    default_iv = (ImageView) activity.findViewById(activity.getResources().getIdentifier("imagearrow", "id", activity.getPackageName()));
	    ll_defaultlogin_useragent = (LinearLayout) this.activity.findViewById(activity.getResources().getIdentifier("ll_defaultlogin_useragent", "id", activity.getPackageName()));
	    // When the list is absent or empty, default_tv keeps its layout text and firstUserInfo
	    // stays null.
	    list=(List<UserInfo>) bundle.getSerializable("account");
	    if (list != null && list.size()>0) {
	    	firstUserInfo = list.get(0);
			// An unbound tourist shows only the first six characters of its username, in red, and
			// turns the register button into a bind button; bound tourists and normal users show
			// the full name in black.
			if (firstUserInfo.isTourist) {
				if (!firstUserInfo.isBind) {
					default_tv.setText(firstUserInfo.getUsername().substring(0,6));
					default_tv.setTextColor(Color.RED);
					register.setText("绑定（注册为正式用户）");
					isTourist = true;
				}else{
					default_tv.setTextColor(Color.BLACK);
					default_tv.setText(firstUserInfo.getUsername());
				}
			}else{
				default_tv.setTextColor(Color.BLACK);
				default_tv.setText(firstUserInfo.getUsername());
			}
	    }
	    
	    
	    // Footer row under the account list with an "other account" button that opens the full
	    // login screen; the main layout is hidden first and onResult makes it visible again.
	    LinearLayout layout = new LinearLayout(activity);
	    layout.setBackgroundColor(Color.WHITE);
	    layout.setOrientation(LinearLayout.HORIZONTAL);
	    Button button = new Button(activity);
	    button.setTextColor(Color.BLACK);
	    button.setText("其他账户");
	    button.setGravity(Gravity.CENTER);
	    button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				touristrelatelayout.setVisibility(View.GONE);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});
	    float density =activity.getResources().getDisplayMetrics().density;
	    // Converts 40dp to pixels with rounding, e.g. density 2.0 gives 40*2+0.5 = 80.5, cast to
	    // 80 px.
	    int height = (int) (density*40+0.5f);
	    layout.addView(button,new LayoutParams(LayoutParams.MATCH_PARENT	,height));
	    layout.setGravity(Gravity.CENTER);
	    // The footer is added before setAdapter, which older Android versions require for
	    // addFooterView.
	    default_lv.addFooterView(layout);
	    default_lv.setAdapter(new AccountBaseAdapter(activity, list));
	    // Selecting a row makes it the current account, updates the register label and tourist
	    // flag, then runs the same open/close toggle as tapping the header.
	    default_lv.setOnItemClickListener(new OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads from list directly because the adapter's getItem returns null.
				firstUserInfo = list.get(position);
				if (firstUserInfo.isTourist && !firstUserInfo.isBind) {
					default_tv.setText(firstUserInfo.getUsername().substring(0,6));
					default_tv.setTextColor(Color.RED);
					register.setText("绑定（注册为正式用户）");
					isTourist = true;
				}else{
					default_tv.setTextColor(Color.BLACK);
					default_tv.setText(firstUserInfo.getUsername());
					register.setText("注册");
					isTourist = false;
				}
	            if (is_clockwise) {  
	                default_lv.setVisibility(View.VISIBLE);
	                fromRoate=0.0f;
	                toRoate=180.0f;
	            } else {  
	            	default_lv.setVisibility(View.GONE);
	            	fromRoate=180.0f;
	                toRoate=0.0f;
	            }  
		        buttonAnimation();
			}
		});
        // Forgot-password link; opens the password recovery screen for a result like the other
        // sub-screens.
        activity.findViewById(activity.getResources().getIdentifier("password2", "id", activity.getPackageName())).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_FIND_PASSWORD);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});
        
        
        
        sanjiu_bt_agree_2=(Button)activity.findViewById(activity.getResources().getIdentifier("sanjiu_bt_agree_2", "id", activity.getPackageName()));
		// Toggles the agreement flag and swaps the button background between the checked and
		// unchecked drawables.
		sanjiu_bt_agree_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(sanjiu_agree){
					sanjiu_agree=false;
					sanjiu_bt_agree_2.setBackgroundResource(activity.getResources().getIdentifier("ggod_unok", "drawable", activity.getPackageName()));
				}else{
					sanjiu_agree=true;
					sanjiu_bt_agree_2.setBackgroundResource(activity.getResources().getIdentifier("ggod_ok", "drawable", activity.getPackageName()));
				}
			}
		});
		sanjiu_agree2_2=(TextView)activity.findViewById(activity.getResources().getIdentifier("sanjiu_agree2_2", "id", activity.getPackageName()));
		sanjiu_agree2_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJXY_WEBVIEW);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});
		// The agreement row is shown only when the SDK's user-agreement flag is set.
		if(GGodSdkImp.instance().getUserAgentFlag()){
			ll_defaultlogin_useragent.setVisibility(View.VISIBLE);
		}else{
			ll_defaultlogin_useragent.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, leaving key handling to the activity.
		return false;
	}

	@Override
	public void onResult(int code, int resultCode, Intent data) {
		// Shown first because opening a sub-screen hid this layout.
		touristrelatelayout.setVisibility(View.VISIBLE);
		// Result 10 carries registered credentials; they are logged in as a non-tourist (mode 2),
		// and isRegister makes the success path offer real-name verification.
		if (code == 1 && resultCode == 10) {
			UserInfo userinfo = new UserInfo();
			userinfo.setUsername(data.getStringExtra("username"));
			userinfo.setPassword(data.getStringExtra("password"));
			startLogin(userinfo, 2);
			isRegister = true;
		}else if(code == 1 && resultCode == 20){
			activity.finish();
			return;
		}else if (code == 1 && resultCode == 30) {
			Log.d("kxd", "bind4");
			UserInfo userinfo = new UserInfo();
			userinfo.setUsername(data.getStringExtra("username"));
			userinfo.setPassword(data.getStringExtra("password"));
			userinfo.setBind(true);
			userinfo.setTourist(true);
			startLogin(userinfo, 1);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true for every back press.
		return true;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestory() {
		// Clears the SDK's login-processing state when this view goes away, whether or not a login
		// finished.
		GGodSdkImp.instance().resetLoginProcessing();
	}

	@Override
	public void onClick(View v) {
		// Resource ids are resolved by name at runtime, so they are compared with if/else instead
		// of a switch.
		int rid = v.getId();
		if (rid == activity.getResources().getIdentifier("defauleregister", "id", activity.getPackageName())) {
			if(!sanjiu_agree){
				Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("sanjiu_agree_toast", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
				return;
			}
			// Hidden while the register screen is open; onResult shows it again.
			touristrelatelayout.setVisibility(View.GONE);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_REGISTER);
			bundle.putBoolean("tourist", isTourist);
			intent.putExtras(bundle);
			intent.setClass(activity, ContainerActivity.class);
			activity.startActivityForResult(intent, 1);
			activity.overridePendingTransition(0, 0);
		}else if (rid == activity.getResources().getIdentifier("defaultlogin", "id", activity.getPackageName())) {
			if(!sanjiu_agree){
				Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("sanjiu_agree_toast", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
				return;
			}
			// Tourist accounts log in with mode 1 and non-tourists with mode 2, which decides
			// whether the database entry is added or updated.
			if (!firstUserInfo.isTourist) { //非游客
				startLogin(firstUserInfo, 2);	
			}else{ //游客
				startLogin(firstUserInfo, 1);
			}
		}else if(rid == activity.getResources().getIdentifier("defaultrelate", "id", activity.getPackageName())){
            // Opens the list when is_clockwise is true and closes it otherwise; the list
            // visibility changes at once, while the flag itself flips only when the arrow
            // animation ends.
            if (is_clockwise) {  
                default_lv.setVisibility(View.VISIBLE);
                fromRoate=0.0f;
                toRoate=180.0f;
            } else {  
            	default_lv.setVisibility(View.GONE);
            	fromRoate=180.0f;
                toRoate=0.0f;
            }  
	        buttonAnimation();
		}
	}
	
	/**
	 * 
	 * @param userInfo
	 * @param account = 1:游客 2：非游客
	 */
	private void startLogin(final UserInfo userInfo,final int account){
		// The loading dialog stays up until the login callback reports success or failure.
		final LoadingDialog dialog = new LoadingDialog(activity,activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_start_to_login", "string", activity.getPackageName())));
		dialog.show();
		// Only the two outcome callbacks are handled; the screen stays open until success finishes
		// it.
		LittleApiImp.login(userInfo.username, userInfo.password, userInfo.isTourist, userInfo.isBind, new InnerCallback() {
			
			@Override
			public void onSuccess(final String info) {
				if (account == 1) {// 游客
					// Flags are stored as "1"/"0" strings; mode 1 adds a row and warns unbound
					// tourists to bind, while mode 2 updates an existing row.
					UserDBManager.getInstance().addUserInfo(userInfo.username, userInfo.password, userInfo.isTourist?"1":"0",userInfo.isBind?"1":"0");
					if (!userInfo.isBind) {
						Toast.makeText(activity, "你当前账户为快速注册帐号，请尽快绑定你的帐号，以免帐号丢失！", Toast.LENGTH_SHORT).show();
					}
				}else if(account == 2){
					Log.d("kxd", "bind5");
					UserDBManager.getInstance().updateUserInfo(userInfo.username, userInfo.password, userInfo.isTourist?"1":"0",userInfo.isBind?"1":"0");
					Log.d("kxd", "bind6");
				}
				// The welcome string resource is a format pattern that receives the username.
				Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_welcome_back", "string", activity.getPackageName())), userInfo.username), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER,0,0);
				toast.show();
				// Keeps the raw response so every callback path below forwards the same text.
				String loginResult = info;
				/**
				 * userid 为登录成功后固定返回的用户唯一标识
				 * 三久数据统计接口 **/
				JSONObject object;
				try {
					// Sends a heartbeat keyed by the response's "userid"; if parsing fails, only a
					// stack trace is printed and the login still completes.
					object = new JSONObject(info);						
					WebAPI.getInstance().sanjiuSendHeartData("data/heart", object.getString("userid"),activity.getPackageName(), new SJNewWebResult() {
						@Override
						public void result(String data) {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				// Real-name verification is shown only when the SDK flag is on and this login
				// follows a registration; both of its outcomes forward loginResult as a success.
				if (GGodSdkImp.instance().getShiMingRenZhengFlag()) {
					if (isRegister) {
						try {
							GGodSdkImp.instance().showShiMingRenZhengView(activity, 1, new JSONObject(info).getString("accesstoken"), new IFlashCallback() {
								
								@Override
								public void onSuccess(final String info) {
									GGodSdkImp.instance().getLoginCallback().onSuccess(loginResult);
								}
								
								@Override
								public void onFailed(final int code) {
									GGodSdkImp.instance().getLoginCallback().onSuccess(loginResult);
								}
							});
							// Cleared so later logins on this screen skip the verification step.
							isRegister = false;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						GGodSdkImp.instance().getLoginCallback().onSuccess(loginResult);
					}
				}else{
					GGodSdkImp.instance().getLoginCallback().onSuccess(loginResult);
				}
				// Runs after the callback has been dispatched, closing the dialog and the whole
				// screen.
				dialog.dismiss();
				activity.finish();
			}
			
			@Override
			public void onFailed(String error) {
				// On failure the screen stays open with the server's error text shown.
				dialog.dismiss();
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/** 
     * 按钮动画 
     */  
    private void buttonAnimation() {  
        // Rotates the arrow about its own center for 1000 ms; fillAfter keeps it at the end angle
        // so it stays pointing up or down.
        animation = new RotateAnimation(fromRoate, toRoate, Animation.RELATIVE_TO_SELF,  
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
        // 动画的执行时间  
        animation.setDuration(1000);  
        animation.setFillAfter(true);  
  
        // 监听动画状态  
        animation.setAnimationListener(new AnimationListener() {  
              
  
            // 动画结束时调用该方法  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // The flip happens here, so the next header tap or row click does the opposite
                // toggle.
                if (is_clockwise) {  
                	is_clockwise=false;
                } else {  
                	is_clockwise=true;
                }  
                relate.setEnabled(true);
                default_lv.setEnabled(true);
                
            }  
  
            // 动画开始时调用该方法  
            @Override  
            public void onAnimationStart(Animation animation) {  
                // Header and list are disabled during the spin so a second tap cannot start an
                // overlapping toggle.
                relate.setEnabled(false);
                default_lv.setEnabled(false);
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
  
            }  
        });

        default_iv.startAnimation(animation);  
    }  
    
    /**
     * Row adapter over the shared account list; getItem returns null and getItemId returns 0, so
     * callers read the list directly.
     */
    private class AccountBaseAdapter extends BaseAdapter{
    	private LayoutInflater inflater;  
        private Context context;
        private List<UserInfo> data;
        public AccountBaseAdapter(Context context,List<UserInfo> data){
            this.context=context; 
            this.data=data;
            this.inflater=LayoutInflater.from(context);
        }
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
            // View-holder pattern: a recycled row reuses the views stored in its tag instead of
            // looking them up again.
            final ListItem listitem;  

            if(convertView == null){  
                //自定义布局文件gamegodaccount  
                convertView = inflater.inflate(activity.getResources().getIdentifier("gamegodaccount", "layout", activity.getPackageName()), null);  
                  
                //实例化布局文件中的变量  
                listitem = new ListItem();  
                // context is the activity passed in, so these lookups use the same resources as
                // the rest of the screen.
                listitem.info = (TextView) convertView.findViewById(context.getResources().getIdentifier("accountinfo", "id", context.getPackageName()));
                listitem.delete = (ImageView) convertView.findViewById(context.getResources().getIdentifier("deleteImageView", "id", context.getPackageName()));
                convertView.setTag(listitem);  
            }else{
                listitem = (ListItem) convertView.getTag();  
            } 
            final UserInfo userInfo = data.get(position);
            // Same display rule as the header: an unbound tourist shows six red characters,
            // anything else shows the full name in black.
            if (userInfo.isTourist && !userInfo.isBind) {
				listitem.info.setText(userInfo.getUsername().substring(0,6));
				listitem.info.setTextColor(Color.RED);
            }else{
            	listitem.info.setTextColor(Color.BLACK);
            	listitem.info.setText(userInfo.getUsername());
            }
            // Captures the displayed text, possibly shortened, so deletion can compare it with the
            // header text, which uses the same shortening.
            final String username = listitem.info.getText().toString();
            // The listener is reset on every bind, so a recycled row deletes the account it
            // currently shows at the captured position.
            listitem.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tourist rows are removed through the tourist-specific delete without a
					// username; other rows are removed by username.
					if (userInfo.isTourist) {
						UserDBManager.getInstance().deleteTouristUserInfo();
						// with no tourist left, register can't bind one
						isTourist = false;
					}else{
						UserDBManager.getInstance().deleteUserInfo(userInfo.username);
					}
					
					// If the deleted row is the selected account, the new list head becomes
					// selected; when no account is left, the quick-login screen is started and
					// this one finishes.
					if (username.equals(default_tv.getText().toString())) {
						// Removing from data also removes from list, because both names refer to
						// the same object.
						data.remove(position);
						if (data.size()>0) {
							firstUserInfo = data.get(0);
							if (firstUserInfo.isTourist && !firstUserInfo.isBind) {
								default_tv.setText(firstUserInfo.getUsername().substring(0,6));
								default_tv.setTextColor(Color.RED);
							}else{
								default_tv.setTextColor(Color.BLACK);
								default_tv.setText(firstUserInfo.getUsername());
							}
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_QUICK_LOGIN);
							intent.putExtras(bundle);
							intent.setClass(activity, ContainerActivity.class);
							activity.startActivity(intent);
							activity.finish();
						}
					}else{
						data.remove(position);
					}
					// Redraws the rows so every position and delete listener matches the shortened
					// list.
					notifyDataSetChanged();
				}
			});
            return convertView;
		}
		
		/**
		 * Holds the text and delete views of one row, stored in the row's tag.
		 */
		public final class ListItem{  
	        public TextView info;  
	        public ImageView delete;  
	    }  
    }
    /**
     * Set by onResult after a registration result and cleared once the real-name view has been
     * requested.
     */
    private boolean isRegister=false;
	
}
