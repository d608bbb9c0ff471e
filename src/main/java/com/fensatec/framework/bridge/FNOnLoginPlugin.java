/*
 * Exposes fnSDKOnLogin to the JavaScript bridge. It builds an FNRoleinfo from the page's level,
 * uid, name and avatar, passes it to FNSdk.onLogin, then registers an ad callback through
 * FNSdk.setAdCallback. That callback turns ad load success, load failure and close into
 * JAVA_SDK_TOP_ON_AD_RESULT events tagged by cbType, and it only logs the other notifications.
 * Because the callback is registered inside each fnSDKOnLogin call, its ad events reach the page
 * only after the page has called fnSDKOnLogin at least once.
 */
package com.fensatec.framework.bridge;

import android.util.Log;

import com.fensatec.FNSdk;
import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.plugin.FNPluginBase;
import com.fensatec.framework.core.plugin.IFNPlugin;
import com.fensatec.notifier.FnTopOnNoifier;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import java.util.Map;

import org.json.JSONObject;

public class FNOnLoginPlugin extends FNPluginBase implements IFNPlugin {
    static final String TAG = FNOnLoginPlugin.class.getSimpleName();

    @Override
    public String getPluginName() {
        return "FNOnLoginPlugin";
    }

    @Override
    protected boolean onInitialize(Map<String, String> metaDataConfigs) {
        Log.d(TAG, "onInitialize");
        return true;
    }

    @Override
    protected void onRegisterFunctions(Map<String, FNJSBridge.INativeDestination> functionMap) {
        functionMap.put(
                "fnSDKOnLogin",
                (json, handler) -> {
                    _fun_fnSDKOnLogin(json, handler);
                }
        );
    }

    private void _fun_fnSDKOnLogin(JSONObject json, FNJSBridge.IResultHandler<Object, Void> resultHandler) {
        Log.d(TAG, "fnSDKOnLogin:" + json);
        // Missing keys fall back to level 0, an empty name and avatar, and the uid held by
        // FNUserinfo. That fallback uid is fetched even when the page supplies its own.
        int rank = json.optInt("level", 0);
        String uid = json.optString("uid", FNUserinfo.getInstance().FnUid);
        String name = json.optString("name", "");
        String portrait = json.optString("avatar", "");
        // Role data is reported before the callback is set, and every call registers a new
        // FnTopOnNoifier.
        FNSdk.onLogin(new FNRoleinfo(0, "", rank, name, false, uid, portrait, 0l));
        setCallBack();
    }

    private void setCallBack() {
        Log.d(TAG, "setCallBack");
        //设置广告回调接口
        FNSdk.setAdCallback(new FnTopOnNoifier() {
            @Override
            public void onPlayStart() {
                Log.d(TAG, "onPlayStart");
            }

            @Override
            public void onPlayEnd() {
                Log.d(TAG, "onPlayEnd");
            }

            @Override
            public void onPlayFailed() {
//                回调时间：广告播放失败后
                Log.d(TAG, "onPlayFailed");
            }

            @Override
            public void onLoaded() {
//                回调时间：广告加载成功后
                Log.d(TAG, "onLoaded:");
                // The page must match these exact cbType strings: onLoad here, onError for a load
                // failure and onClose for a close.
                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_TOP_ON_AD_RESULT", (resultjson) -> {
                    resultjson.put("cbType", "onLoad");
                });
            }

            @Override
            public void onLoadFail() {
//                回调时间：广告加载失败后
                Log.d(TAG, "onLoadFail:");
                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_TOP_ON_AD_RESULT", (resultjson) -> {
                    resultjson.put("cbType", "onError");
                });
            }

            @Override
            public void onAdClosed(boolean isEnd) {
//                回调时间：广告关闭的时候后
                Log.d(TAG, "onAdClosed:" + isEnd);
                // The close event carries the isEnd flag unchanged next to cbType onClose.
                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_TOP_ON_AD_RESULT", (resultjson) -> {
                    resultjson.put("isEnd", isEnd);
                    resultjson.put("cbType", "onClose");
                });
            }

            @Override
            public void onAdPlayClicked() {
//                回调时间：广告点击的时候后
                Log.d(TAG, "onAdPlayClicked:");
            }

            // Reward values are only logged, and no event goes to the page.
            @Override
            public void onReward(double maxValue, String number) {
                Log.d(TAG, "onReward:");
            }

            @Override
            public void onInstalled(String pkgName, String channelNumber) {
                Log.d(TAG, "onInstalled:");
            }

        });

    }
}
