/*
 * Defines the crash-reporting plugin contract that CrashBugly implements; in CrashBugly the
 * JSON-taking methods read Param1 and Param2, and PluginType is the constant 7.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

import org.json.JSONObject;

public interface InterfaceCrash {
    int PluginType = 7;

    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void setUserIdentifier(String userIdentifier);
    
    void setUserData(JSONObject params);

    void reportException(JSONObject params);
    
    void setlog(JSONObject params);

    String getSDKVersion();

    String getPluginVersion();

    boolean isSupportFunction(String function);
}
