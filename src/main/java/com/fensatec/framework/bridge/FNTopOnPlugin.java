/*
 * Exposes fnSDKShowAD to the JavaScript bridge. Each call only logs and invokes FNSdk.onShowAd,
 * ignoring both the JSON and the result handler. Any load, failure or close outcome therefore
 * reaches the page as events from an ad callback, such as the one FNOnLoginPlugin registers.
 */
package com.fensatec.framework.bridge;

import android.util.Log;

import com.fensatec.FNSdk;
import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.plugin.FNPluginBase;
import com.fensatec.framework.core.plugin.IFNPlugin;

import java.util.Map;

import org.json.JSONObject;

public class FNTopOnPlugin extends FNPluginBase implements IFNPlugin {
    static final String TAG = FNTopOnPlugin.class.getSimpleName();

    @Override
    public String getPluginName() {
        return "FNTopOnPlugin";
    }

    @Override
    protected boolean onInitialize(Map<String, String> metaDataConfigs) {
        Log.d(TAG, "onInitialize");
        return true;
    }

    @Override
    protected void onRegisterFunctions(Map<String, FNJSBridge.INativeDestination> functionMap) {
        functionMap.put(
                "fnSDKShowAD",
                (json, handler) -> {
                    _fun_fnSDKShowAD(json, handler);
                }
        );
    }

    private void _fun_fnSDKShowAD(JSONObject json, FNJSBridge.IResultHandler<Object, Void> resultHandler) {
        Log.d(TAG, "fnADShow");
        // Nothing from json is passed on, so the page cannot choose an ad or placement through
        // this call.
        FNSdk.onShowAd();
    }
}
