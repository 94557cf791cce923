/*
 * Connects the game framework's IContainer channel interface to LittleSDK. doChannelInit reads the
 * landscape flag from juhe_config.xml, starts the SDK and registers a logout listener.
 * doChannelLogin parses the user id, access token and user name into fields, and later calls send
 * them back to the SDK: the floating button, pay, role reports and ShiMing.
 * doChannelSubmitGameData also stores the role id and level that pay sends. Only pause, resume and
 * destroy are forwarded from the activity lifecycle, so the SDK must be initialised, and the user
 * logged in, before the account-bound calls.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.LittleSDK;
import cn.zenvomex.littlesdk.ProtocolKeys;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_39 implements IContainer{

	/**
	 * Saved by doChannelLogin; the logout listener registered in doChannelInit and ShiMing flags 1
	 * and 3 report through it, so they rely on a login having been started first.
	 */
	private OnChannelLoginCallback lcb;
	/**
	 * Null until a login succeeds; it is sent in every floating-button, pay and ShiMing request.
	 */
	private String accesstokenString;
	private OnPayCallBack pcb;
	private String userid_39;
	private Activity activity;
	/**
	 * Read once during init and reused for login and pay, so a later change to the config has no
	 * effect until the next init.
	 */
	private boolean isLandScape = false;
	/**
	 * Filled by doChannelSubmitGameData; a pay made before any game data is submitted sends null
	 * role fields.
	 */
	private String role_id;
	private String role_level;
	private String username_39;
	
	@Override
	public String getChannelSdkVersion() {
		return LittleSDK.getVersion();
	}

	@Override
	public void doChannelInit(Activity activity,final OnInitCallBack icb) {
		this.activity = activity;
		// The style is looked up by name at runtime; if the package has no "AppTheme" style,
		// getIdentifier returns 0.
		activity.setTheme(activity.getResources().getIdentifier("AppTheme","style", activity.getPackageName()));
		Log.d("kxd", "do 39 init");
		//获取是否横屏
		String landscape = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml",
				"JuHe_Landscape");
		// Only the exact string "false" selects portrait; "False", "0" or any other text sets
		// landscape to true.
		if(landscape.equals("false")){
			isLandScape = false;
		}else{
			isLandScape = true;
		}
		//初始化SDK
		LittleSDK.init(activity, isLandScape, new IFlashCallback() {
			
			@Override
			public void onSuccess(String info) {
				// The game hears of init success before the update check starts, and the check's
				// outcome is only logged.
				icb.onInitSuccess(null);
				//检查更新
				LittleSDK.checkUpdate(activity, new IFlashCallback() {
					
					@Override
					public void onSuccess(String info) {
						Log.d("kxd", "checkUpdate onsuccess");
					}
					
					@Override
					public void onFailed(int errorCode) {
						Log.d("kxd", "checkUpdate onFailed");
					}
				});
			}
			
			@Override
			public void onFailed(int errorCode) {
				// The int error code becomes the failure code string, for example 1002 becomes
				// "1002".
				icb.onInitFailed(errorCode+"", "channel 39sdk init failed", "");
			}
		});
		
        // The listener is registered once, at init. An SDK-side logout is passed to the lcb stored
        // by the latest doChannelLogin, and the floating button is then hidden.
        LittleSDK.setLogoutCallback(new IFlashCallback() {

            @Override
            public void onSuccess(String info) {
            	lcb.onLogoutSuccess("logout success");
            	doChannelHideFloat();
            }

            @Override
            public void onFailed(int errorCode) {
               
            }
        });
	}
	

	@Override
	public void doChannelLogin(final OnChannelLoginCallback lcb) {
		Log.d("kxd", "do 39 login");
		this.lcb = lcb;
		//登录
		LittleSDK.login(activity, isLandScape, new IFlashCallback() {
			
			@Override
			public void onSuccess(String info) {
				// If "userid", "accesstoken" or "username" is missing, or info is not JSON,
				// getString throws here and the login is reported as failed.
				try {
					//info中包含登录成功后的access_token和其他信息
					JSONObject res = new JSONObject(info);
					// These fields are reused later as the user id for pay and role reports and as
					// the token for the float and ShiMing requests.
					userid_39 = res.getString("userid");
					accesstokenString = res.getString("accesstoken");
					username_39 = res.getString("username");
					ChannelUserInfo userInfo = new ChannelUserInfo();
					userInfo.setChannel_deviceid("39sdk");
					userInfo.setChannel_token(accesstokenString);
					userInfo.setChannel_userid(userid_39);
					userInfo.setChannel_username(res.getString("username"));
					lcb.onLoginSuccess(userInfo);
					
					// The button is hidden, then shown again, so the shown button carries the
					// token from this login.
					doChannelHideFloat();
					doChannelShowFloat();
				} catch (JSONException e) {
					e.printStackTrace();
					lcb.onLoginFailed("-1", "channel 39sdk login failed", "-1");
				}
			}
			
			@Override
			public void onFailed(int errorCode) {
				// SDK login failures and JSON failures both use "-1" as the last argument; only
				// the error code differs.
				lcb.onLoginFailed(errorCode+"", "channel 39sdk login failed", "-1");
			}
		});
	}

	@Override
	public void doChannelSwitchAccount(final OnLogoutCallBack logoutcb) {
		// The SDK is not called here; the framework is told at once that the user logged out, just
		// as in doChannelLogout.
		logoutcb.onLogoutSuccess("channel 39sdk logout");
		doChannelHideFloat();
	}

	@Override
	public void doChannelLogout(final OnLogoutCallBack logoutcb) {
		Log.d("kxd", "do 39 logout");
        logoutcb.onLogoutSuccess("channel 39sdk logout");
        doChannelHideFloat();
	}

	@Override
	public void doChannelShowGameCenter() {

	}

	@Override
	public void doChannelShowFloat() {
		Log.d("kxd", "do 39 ShowFloat");
		//显示浮动按钮
        Intent intent = new Intent();    
        // Settings function code, current token and gravity 7 tell LittleSDK.execute to show the
        // button; a failure is ignored.
        Bundle bundle = new Bundle();   
        //按钮功能码，显示
        bundle.putInt("FUNCTION_CODE", ProtocolKeys.FUNC_CODE_SETTINGS);   
        //登录成功后获取的ACCES TOKEN
        bundle.putString("ACCESS_TOKEN", accesstokenString);   
        //浮动按钮对齐方式
        bundle.putInt("GRAVITY", 7); 
        intent.putExtras(bundle);  
        //在登录成功后调用
        LittleSDK.execute(activity, intent,new IFlashCallback() {
			
			@Override
			public void onSuccess(String info) {
				Log.d("kxd", "execute onSuccess");
			}
			
			@Override
			public void onFailed(int errorCode) {
			        
			}
		});
	}
	
	/**
	 * Same request as the no-argument overload, but it runs against the given activity and uses
	 * ProtocolKeys.GRAVITY_TOP as the gravity.
	 */
	@Override
	public void doChannelShowFloat(Activity activity) {
		Log.d("kxd", "do 39 ShowFloat");
		//显示浮动按钮
        Intent intent = new Intent();    
        Bundle bundle = new Bundle();   
        //按钮功能码，显示
        bundle.putInt("FUNCTION_CODE", ProtocolKeys.FUNC_CODE_SETTINGS);   
        //登录成功后获取的ACCES TOKEN
        bundle.putString("ACCESS_TOKEN", accesstokenString);   
        //浮动按钮对齐方式
        bundle.putInt("GRAVITY", ProtocolKeys.GRAVITY_TOP); 
        intent.putExtras(bundle);  
        //在登录成功后调用
        LittleSDK.execute(activity, intent,new IFlashCallback() {
			
			@Override
			public void onSuccess(String info) {
				Log.d("kxd", "execute onSuccess");
			}
			
			@Override
			public void onFailed(int errorCode) {
			        
			}
		});
	}

	@Override
	public void doChannelHideFloat() {
		Log.d("kxd", "do 39 HideFloat");
        Intent intent = new Intent();    
        // Differs from the show request only in the function code, so it uses the same token and
        // gravity.
        Bundle bundle = new Bundle();   
        //按钮功能码，隐藏
        bundle.putInt("FUNCTION_CODE", ProtocolKeys.FUNC_CODE_NOSETTINGS);    
        //登录成功后获取到的ACCESS TOKEN
        bundle.putString("ACCESS_TOKEN", accesstokenString);    
        //浮动按钮对齐方式
        bundle.putInt("GRAVITY", 7);   
        intent.putExtras(bundle);  
        //在登录成功后调用隐藏浮动按钮
        LittleSDK.execute(activity, intent,new IFlashCallback() {
			
			@Override
			public void onSuccess(String info) {
				Log.d("kxd", "HideFloat onSuccess");
			}
			
			@Override
			public void onFailed(int errorCode) {

			}
		});    

	}

	@Override
	public void doChannelPay(JuHePayInfo payInfo, final OnPayCallBack pcb) {
		Log.d("kxd", "do 39 Pay");
		// The pay result is sent to the pcb parameter captured by the callback below, not to this
		// field.
		this.pcb = pcb;
        //支付参数组装
        Intent intent = new Intent();    
        // Price and server id go through Integer.parseInt, so text such as "6.00" or "s1" throws
        // NumberFormatException before LittleSDK.pay is reached, and pcb then gets neither result.
        // The JuHe order id is sent twice, as the order id and as the pass-through extend info.
        Bundle bundle = new Bundle();    
        //支付码，支付为3
        bundle.putInt("FUNCTION_CODE", ProtocolKeys.FUNC_CODE_PAY);    
          
        //商品名字
        bundle.putString("PRODUCT_NAME", payInfo.getProductName());    
        //商品编号
        bundle.putString("PRODUCT_ID",  payInfo.getProductId());     
        //账单     
        bundle.putInt("ACCOUNT",Integer.parseInt( payInfo.getProductPrice()));    
        //游戏的名字
        bundle.putString("APP_NAME",JuHeUtils.getAppName(activity));    
        //登录成功后获取的用户ID
        bundle.putString("USER_ID", userid_39);    
        //登录成功后获取到的ACCESS TOKEN
        bundle.putString("ACCESS_TOKEN", accesstokenString);    
        //订单号
        bundle.putString("APP_ORDER_ID", payInfo.getJuHeOrderId());    
        //服务器ID
        bundle.putInt("GATEWAY", Integer.parseInt( payInfo.getServerId())); 
        //是否为横屏游戏
        bundle.putBoolean("IS_LANDSCAPE", isLandScape); 
        //透传参数
        bundle.putString("EXTEND_INFO", payInfo.getJuHeOrderId());  
        //角色id
        bundle.putString("ROLE_ID", role_id);    
        //角色等级
        bundle.putString("ROLE_LEVEL", role_level);    
        intent.putExtras(bundle);    
        
        Log.d("kxd", "do 39 pay 6");
        //启动支付   
		LittleSDK.pay(activity, intent,new IFlashCallback() {
			
			@Override
			public void onSuccess(String info) {
				Log.d("kxd", info);
				// The SDK's info string goes to the game unparsed.
				pcb.onPaySuccess(info);
			}
			
			@Override
			public void onFailed(int errorCode) {
			     Log.d("kxd", "fail");
			     pcb.onPayFailed(errorCode+"", "channel 39sdk pay failed", "");
			}
		});
	}

	@Override
	public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) {
		Log.d("kxd", "do 39 SubmitGameData " + dataType);
		// The role fields are updated for every dataType, even one that matches no branch below.
		role_id = gameData.getRoleId();
		role_level = gameData.getRoleLevel();
		// Only create-role, level-up and role-login data reach the SDK; any other type just
		// refreshes the stored role id and level. All three calls send userid_39, which stays null
		// if no login has succeeded.
		if(dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)){
			//角色创建接口
			LittleSDK.createRole(userid_39, gameData.getRoleId(), gameData.getRoleName(), gameData.getServerId(),new IFlashCallback() {
				
				@Override
				public void onSuccess(String info) {
					Log.d("kxd", "createRole success");
				}
				
				@Override
				public void onFailed(int errorCode) {
					
				}
			});
		}else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)){
			//角色升级接口
			LittleSDK.level(userid_39, gameData.getRoleId(), gameData.getRoleName(), gameData.getServerId(), gameData.getServerName(), gameData.getRoleLevel(),new IFlashCallback() {
				
				@Override
				public void onSuccess(String info) {
					Log.d("kxd", "level success");
				}
				
				@Override
				public void onFailed(int errorCode) {
					
				}
			});
		}else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)){
			//角色登录接口
			LittleSDK.rolelogin(userid_39, gameData.getRoleId(), gameData.getRoleName(), gameData.getServerId(),new IFlashCallback() {
				
				@Override
				public void onSuccess(String info) {
					Log.d("kxd", "rolelogin success");
				}
				
				@Override
				public void onFailed(int errorCode) {
					
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBackPressed(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
        // Together with pause and resume, this is one of only three lifecycle events forwarded to
        // the SDK; the other handlers do nothing.
        LittleSDK.destory(activity);
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onPause(Activity activity) {
        LittleSDK.pause(activity);
	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
         LittleSDK.resume(activity);
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onCreate(Activity activity) {
	    // Setting the activity here lets calls made before doChannelInit use an activity.
	    this.activity = activity;
	}


	@Override
	public void doChannelAppExit(OnAppExitCallBack exit) {
		// Exit goes straight to the game, with no channel confirmation.
		exit.GameExit();
	}


	@Override
	public void doChannelShiMing(final int flag, final OnShiMingCallBack smcb) {
		// The ShiMing view gets the stored access token. Flag 1 or 3 ends as a login result on
		// lcb, built from the fields saved at login. Flag 2 or 4 goes to smcb as "success" or
		// "fail". Any other flag gets no callback.
		LittleSDK.showShiMingRenZhengView(activity, flag, accesstokenString, new IFlashCallback() {
			
			@Override
			public void onSuccess(String info) {
				Log.d("kxd", "ShiMing onSuccess");
				if(flag == 1){
					ChannelUserInfo userInfo = new ChannelUserInfo();
					userInfo.setChannel_deviceid("39sdk");
					userInfo.setChannel_token(accesstokenString);
					userInfo.setChannel_userid(userid_39);
					userInfo.setChannel_username(username_39);
					
					lcb.onLoginSuccess(userInfo);
					doChannelHideFloat();
					// As after a normal login, the button is hidden and then shown so it uses the
					// current token.
					doChannelShowFloat();
				}else if(flag == 2){
					smcb.onShiMingResult("success");
				}else if(flag == 3){
					ChannelUserInfo userInfo = new ChannelUserInfo();
					userInfo.setChannel_deviceid("39sdk");
					userInfo.setChannel_token(accesstokenString);
					userInfo.setChannel_userid(userid_39);
					userInfo.setChannel_username(username_39);
					
					lcb.onLoginSuccess(userInfo);
					doChannelHideFloat();
					doChannelShowFloat();
				}else if(flag == 4){
					smcb.onShiMingResult("success");
				}
			}
			
			@Override
			public void onFailed(int errorCode) {
				Log.d("kxd", "ShiMing onFailed");
				if(flag == 1){
					// Failure code "1" here differs from the "-1" used for login failures in
					// doChannelLogin.
					lcb.onLoginFailed("1", "实名认证失败", "-1");
				}else if(flag == 2){
					smcb.onShiMingResult("fail");
				}else if(flag == 3){
					lcb.onLoginFailed("1", "实名认证失败", "-1");
				}else if(flag == 4){
					smcb.onShiMingResult("fail");
				}
			}
		});
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Permission results are only logged and never passed on to the SDK.
		Log.d("kxd", "channel onRequestPermissionsResult");
	}
}
