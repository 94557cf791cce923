/*
 * Connects the engine's crash plugin interface to the Bugly CrashReport library. The constructor
 * builds a crash callback, reads an app ID through PluginWrapper.getMDString and calls initSDK,
 * which registers that callback in a UserStrategy once per instance. Later user-ID, user-data,
 * exception and log calls run on the main thread and reach Bugly classes by reflection, with class
 * names built by convertToCanonicalName. A missing class or method only prints a stack trace, and
 * the call is dropped. The native-crash callback also fetches the Lua stack reflectively and
 * attaches it to the report.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class CrashBugly implements InterfaceCrash {

    /**
     * Calls a static method by class and method name, using setAccessible so non-public methods
     * work too. Every failure, including an exception thrown by the target, is printed and turned
     * into a null result, so callers cannot tell a failure from a method that returns null.
     */
    private static class Reflection {
        public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... argTypes) {
            Object result;
            try {                
                    Class<?> targetClass = Class.forName(className);
                    Method method = targetClass.getDeclaredMethod(methodName, argTypes);
                    method.setAccessible(true);
                    result = method.invoke(null, args);
            }
            catch(ClassNotFoundException classNotFoundException) {
                classNotFoundException.printStackTrace();
                return null;
            }
            catch(NoSuchMethodException noSuchMethodException) {
                noSuchMethodException.printStackTrace();
                return null;
            }
            catch(InvocationTargetException invocationTargetException) {
                invocationTargetException.printStackTrace();
                return null;
            }
            catch(IllegalAccessException illegalAccessException) {
                illegalAccessException.printStackTrace();
                return null;
            }
            catch(Exception exception) {
                exception.printStackTrace();
                return null;
            }
            return result;
        }
    }

    protected static String TAG = "CrashBugly";
    private Context mContext = null;
    private boolean mDidInit = false;
    private static boolean isDebug = false;
    private CrashReport.CrashHandleCallback crashCallback;
    public static String sdkPackageName;
    
    static {
    	CrashBugly.sdkPackageName = "com.tencent.bugly";
    }

    public CrashBugly(Context context) {
        // The callback must be built before initSDK runs, because initSDK puts this field into the
        // strategy; assigning it later would register null.
        this.crashCallback = new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            	String luaStackStr = null;
                HashMap<String, String> data = new HashMap<String, String>();
               if((crashType == CRASHTYPE_NATIVE)) {
                    try {
                    	luaStackStr = (String) Reflection.invokeStaticMethod("org.cocos2dx.lib.Cocos2dxHelper", "getLuaStackString", new Object[]{0}, new Class[]{Integer.TYPE});

                    }catch(Exception e) {
                    luaStackStr = e.toString();
                    }
  
                    data.put("luastack", luaStackStr);
                    Log.d(CrashBugly.TAG, "luaStackStr = " + luaStackStr);
                }
                return data;
            }
        };

        this.mDidInit = false;
        this.mContext = context;
        // Initialization happens in the constructor, and any exception from initSDK is printed
        // rather than thrown, so the plugin object is still created.
        String buglyAppID = PluginWrapper.getMDString("buglyappid");
        LogD("initDeveloperInfo invoked buglyAppID:" + buglyAppID);

        try {
            this.initSDK(buglyAppID);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
    	e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
    	Log.d(TAG, msg);
    }

    /**
     * Prefixes a name relative to the Bugly package, so crashreport.CrashReport becomes
     * com.tencent.bugly.crashreport.CrashReport. Since sdkPackageName is public and mutable, a
     * null value is first reset to the default.
     */
    private String convertToCanonicalName(String simpleName) {
    	StringBuilder sb = new StringBuilder();
		if(sdkPackageName == null)
		{
			sdkPackageName = "com.tencent.bugly";
		}
		sb.append(sdkPackageName).append(".").append(simpleName);
		return sb.toString();
	}
    
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }   

    protected void initSDK(String pAppID) {
        // mDidInit turns calls after the first successful init into no-ops. It is set only after
        // initCrashReport returns, so an init that throws can be retried.
        if(!this.mDidInit) {
        	CrashReport.UserStrategy customStrategy = new CrashReport.UserStrategy(this.mContext);
        	customStrategy.setCrashHandleCallback(this.crashCallback);
	        String versionName = this.getVersion();
	        String versionCode = this.getVersionCode();
	        // The version is reported as name(code), e.g. 1.4.0(27). If the package lookup fails
	        // it becomes (1), from the empty name and the default code.
	        customStrategy.setAppVersion(versionName+"("+versionCode+")");
	        String packageName = this.mContext.getPackageName();
            LogD("init appID = " + pAppID);
            LogD("packageName = " + packageName);

            CrashReport.initCrashReport(mContext, pAppID, isDebug, customStrategy);


            
            this.mDidInit = true;
        }
    }

    @Override
    public void setUserIdentifier(String userIdentifier) {
        final String userId = userIdentifier;
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            	// Empty or null IDs never reach setUserId.
            	if(!TextUtils.isEmpty(userId))
            	{
		            Reflection.invokeStaticMethod(convertToCanonicalName("crashreport.CrashReport"), "setUserId", new Object[]{userId}, String.class);
            	}

            }
        });
    }
    
    @Override
    public void setUserData(JSONObject params){
    	// optString returns an empty string for a missing key, and the empty check below then
    	// drops the pair, so both Param1 and Param2 must be present and non-empty.
    	final String key = params.optString("Param1");
        final String value = params.optString("Param2");

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            	if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            	{
		            Reflection.invokeStaticMethod(convertToCanonicalName("crashreport.CrashReport"), "putUserData", new Object[]{mContext, key, value}, Context.class, String.class, String.class);
            	}
            }
        });
    }

    @Override
    public void reportException(JSONObject params){
    	final String errorMessage = params.optString("Param1");
        final String errorStack = params.optString("Param2");

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {            	
            	Log.d(CrashBugly.TAG, "reportException ");

            	final String message = errorMessage;
				String stack = errorStack;
            	
				// Derives a Lua-style location from the stack text. Example: for the three lines
				// 'stack traceback:', '[C]: in ?' and '[string a.lua]:10: in f', the header is
				// dropped, then the first frame, leaving the body '[string a.lua]:10: in f' with
				// location '[string a.lua]'. With an empty stack, no ']:' is found and the
				// location falls back to the message.
				String location = "";
				try {
					String stackMsg = stack;
					if(!stackMsg.startsWith("stack traceback")) {
					}
					else {
						stackMsg = stackMsg.substring(stackMsg.indexOf("\n") + 1, stackMsg.length()).trim();
					}

					// Drop the first line, then take the "file]:" prefix of the next line as the location
					int index = stackMsg.indexOf("\n");
					// index <= 0 covers both no newline and a newline at the very start; in either
					// case the whole text is kept as the body.
					String body = (index <= 0 ? stackMsg : stackMsg.substring(index + 1, stackMsg.length()));
					index = body.indexOf("\n");
					String firstLine = (index <= 0 ? body : body.substring(0, index));
					index = firstLine.indexOf("]:");
					if(location == null || location.length() == 0) {
					if(index != -1) {
					location = firstLine.substring(0, index + 1);
					}
					else {
					location = message;
					}
					}
					// The shortened body, not the original text, is what gets reported as the
					// stack.
					stack = body;
				}
				catch(Throwable t) {
					try {
						if(location == null || location.length() == 0) {
							location = message;
						}


					}catch(Exception ignored){
					}
				}
            	// Posted as a Cocos2dx Lua crash through InnerApi.postCocos2dxCrashAsync, called
            	// reflectively with the location, message and shortened stack.
            	Reflection.invokeStaticMethod(convertToCanonicalName("crashreport.inner.InnerApi"), "postCocos2dxCrashAsync", new Object[]{ CrashReport.CrashHandleCallback.CRASHTYPE_COCOS2DX_LUA, location, message, stack},int.class, String.class, String.class, String.class);
            }
        });
    }


    @Override
    public void setlog(JSONObject params){
    	// Logs reach BuglyLog.i only when msg is non-empty; a missing tag is passed as an empty
    	// string.
    	final String tag = params.optString("Param1");
       final String msg = params.optString("Param2");
       PluginWrapper.runOnMainThread(new Runnable() {

           @Override
           public void run() {
           	if(!TextUtils.isEmpty(msg)) {
    	        	String method = "i";
		            if(method != null) {
		            	Reflection.invokeStaticMethod(convertToCanonicalName("crashreport.BuglyLog"), method, new Object[]{tag,msg}, String.class,String.class);
		            }
           	}
           }
       });
    }

    @Override
    public String getSDKVersion() {
        return "3.2.1";
    }

    @Override
    public String getPluginVersion() {
        return "0.2.0";
    }

    /**
     * Claims support for every function name.
     */
    @Override
    public boolean isSupportFunction(String functionName) {
        return true;
    }
    
	public String getVersion() {
        try {
            PackageInfo packInfo = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }
	
	/**
	 * Falls back to version code 1 when the package lookup fails.
	 */
	public String getVersionCode() {
        int versionCode = 1;
        try {
            PackageInfo packInfo = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            return String.valueOf(versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(versionCode);
        }
    }
}
