/*
 * Routes named calls from the script side of the Cocos JSB bridge to MergeFNSdk entry points.
 * registerAllFunctions fills a shared static map from call name to MyCallback. initJsbBrigde
 * installs one bridge callback that looks each incoming name up in that map. The map must be
 * filled before script calls arrive, because any name not yet in it is handed to the framework's
 * bridge instead. onCreate runs the parent's setup and then the framework core's static onCreate.
 */
package com.cocos.game;

import android.util.Log;

import com.cocos.lib.JsbBridge;
import com.fensatec.FNApplication;
import com.dalvovan.sdk.MergeFNSdk;

import java.util.HashMap;

public class BaseApplication extends FNApplication {

    /**
     * Static, so every instance and the bridge callback share one map for the life of the process;
     * put on an existing name replaces its callback.
     */
    public static HashMap<String, MyCallback> myCallbackHashMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        com.fensatec.framework.core.FNApplication.onCreate(this);
    }

    public void registerAllFunctions() {
        myCallbackHashMap.put("Login", (jsonParams) -> com.dalvovan.sdk.MergeFNSdk.Login(jsonParams));
        myCallbackHashMap.put("Pay", (jsonParams) -> MergeFNSdk.Pay(jsonParams));

        // Three names map to RoleInfoReport with different first arguments ("Login", "CreateRole",
        // "SelectServer"), so the script picks the report kind by call name and the JSON string is
        // passed through as received.
        myCallbackHashMap.put("LoginReport", (jsonParams) -> MergeFNSdk.RoleInfoReport("Login", jsonParams));
        myCallbackHashMap.put("EventReport", (jsonParams) -> MergeFNSdk.EventReport(jsonParams));
        myCallbackHashMap.put("CreateRoleReport", (jsonParams) -> MergeFNSdk.RoleInfoReport("CreateRole", jsonParams));
        myCallbackHashMap.put("SelectServerReport", (jsonParams) -> MergeFNSdk.RoleInfoReport("SelectServer", jsonParams));
        myCallbackHashMap.put("FinishGuideReport", (jsonParams) -> MergeFNSdk.FinishGuideReport(jsonParams));
        myCallbackHashMap.put("LevelUpReport", (jsonParams) -> MergeFNSdk.LevelUpReport(jsonParams));
        myCallbackHashMap.put("ResourceChangeReport", (jsonParams) -> MergeFNSdk.ResourceChangeReport(jsonParams));
        myCallbackHashMap.put("ActivityReport", (jsonParams) -> MergeFNSdk.ActivityReport(jsonParams));
    }

    public void initJsbBrigde() {
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String funcName, String jsonParams) {
                Log.d("[BaseApplication]", "onScript: " + funcName + "," + jsonParams);
                // Lookup is by exact name. JsbBridge keeps one callback, so a name that is not
                // registered here (the framework's JSON messages among them) goes on to the
                // framework's bridge, which this callback replaced.
                MyCallback callback = myCallbackHashMap.get(funcName);
                if (callback != null) {
                    callback.onTrigger(jsonParams);
                } else {
                    Log.d("[BaseApplication]", "onScript: Func not found " + funcName + "," + jsonParams);
                    com.fensatec.framework.core.FNContext.getInstance().getJsBridge().onScript(funcName, jsonParams);
                }
            }
        });

    }

    /**
     * A single-method interface, so each map entry can be a lambda that receives the raw JSON
     * string the script sent.
     */
    public interface MyCallback {
        void onTrigger(String jsonParams);
    }
}
