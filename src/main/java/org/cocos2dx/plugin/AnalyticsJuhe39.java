/*
 * Bridges game analytics calls to JuHeSdk role-data reporting. Only logEvent with a parameter
 * table does real work: it merges role fields into one static JuHeGameData and submits it for
 * three event IDs. Every other interface method just logs or does nothing. The work in logEvent
 * runs inside runnables handed to PluginWrapper.runOnMainThread, so convertJuheData and the SDK
 * submit happen there, after the caller returns. All instances share the same cached record.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;

import java.util.Hashtable;

import org.json.JSONObject;


public class AnalyticsJuhe39 implements InterfaceAnalytics
{
    protected static String TAG = "AnalyticsJuhe39";
    private static boolean isDebug = true;
    
    // Shared across calls so fields missing from later events keep their last known values
    protected static JuHeGameData _cachedData = new JuHeGameData();

    private Context mContext = null;


    protected static void LogE(String msg, Exception e) {
    	Log.e(TAG, msg, e);
    	e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
    	Log.d(TAG, msg);
    }

    public AnalyticsJuhe39(Context context) {
        mContext = context;

        AnalyticsJuhe39.LogD("AnalyticsJuhe39 constructor");
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo Analytics");
    }

    @Override
    public void startSession(String appKey) {
        LogD("startSession invoked!");
    }

    @Override
    public void stopSession() {
    	LogD("stopSession invoked!");
    }

    @Override
    public void setSessionContinueMillis(int millis) {
    	LogD("setSessionContinueMillis invoked!");
    }

    @Override
    public void setCaptureUncaughtException(boolean isEnabled) {
    	LogD("setCaptureUncaughtException invoked!");
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public void logError(String errorId, String message) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void logEvent(String eventId) {
        // The ID is copied into a final local so the anonymous Runnable can capture it; the event
        // is only logged.
        final String curId = eventId;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogD("logEvent " + curId);
            }
        });
    }

    /**
     * Copies each non-null key into the shared cache and returns that same object, not a copy.
     * zoneId and zoneName go into the server fields. Example: a call with roleId 42 and zoneId 3,
     * then a call with only roleLevel 10, yields roleId 42, serverId 3 and level 10.
     */
    protected static JuHeGameData convertJuheData(Hashtable<String, String> info) {
    	JuHeGameData gamedata = _cachedData;

        String createTimestamp = info.get("createTimestamp");
        if (createTimestamp != null) {
        	gamedata.setRoleCreateTime(createTimestamp);
        }

        String roleId = info.get("roleId");
        if (roleId != null) {
        	gamedata.setRoleId(roleId);
        }

        String roleLevel = info.get("roleLevel");
        if (roleLevel != null) {
        	gamedata.setRoleLevel(roleLevel);
        }

        String roleName = info.get("roleName");
        if (roleName != null) {
        	gamedata.setRoleName(roleName);
        }

        String zoneId = info.get("zoneId");
        if (zoneId != null) {
        	gamedata.setServerId(zoneId);
        }

        String zoneName = info.get("zoneName");
        if (zoneName != null) {
        	gamedata.setServerName(zoneName);
        }

        return gamedata;
    }

    /**
     * The parameters are merged into the cache for every event ID, but data is submitted only for
     * OnRoleCreated, OnRoleLogined and OnRoleLevelup, each mapped to its JuHeConstants type. Other
     * IDs still leave their role fields in the cache for the next submitted event. The table is
     * read on the main thread, after this call has returned.
     */
    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        final String curId = eventId;
        final Hashtable<String, String> curParam = paramMap;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogD("logEvent 2 " + curId);

                final JuHeGameData data = convertJuheData(curParam);
                
                if(curId.equals("OnRoleCreated") ){
                	JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);
            	}else if(curId.equals("OnRoleLogined") ){
                	JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
                }else if(curId.equals("OnRoleLevelup") ){
                	JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
                }
            }
        });
    }

    @Override
    public void logTimedEventBegin(String eventId) {
    	LogD("logTimedEventBegin invoked!");
    }

    @Override
    public void logTimedEventEnd(String eventId) {
        LogD("logTimedEventEnd invoked!");
    }

    protected void logTimedEventBeginWithParams(JSONObject pParams) {
        LogD("logTimedEventBegin invoked!");
    }

    /**
     * Both version strings are fixed; nothing is queried from the SDK.
     */
    @Override
    public String getSDKVersion() {
    	return "3.2.1";
    }

    @Override
    public String getPluginVersion() {
        return "0.2.0";
    }

	@Override
	public boolean isSupportFunction(String name) {
		// Reports no optional functions, whatever name is asked.
		return false;
	}
}
