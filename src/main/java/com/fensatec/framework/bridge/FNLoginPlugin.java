/*
 * Exposes fnSDKLogin to the JavaScript bridge. It starts FNSdk.Login and reports the outcome as a
 * JAVA_SDK_LOGIN_RESULT event instead of answering through the call's result handler. Success
 * sends success true with the user id as openid, the token and the FN_APP_ID meta-data value.
 * Failure sends only success false. Cancel shows a toast and logs but dispatches no event.
 */
package com.fensatec.framework.bridge;

import android.util.Log;

import com.fensatec.FNSdk;
import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.plugin.FNPluginBase;
import com.fensatec.framework.core.plugin.IFNPlugin;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ToastUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FNLoginPlugin extends FNPluginBase implements IFNPlugin {
    static final String TAG = FNLoginPlugin.class.getSimpleName();

    @Override
    public String getPluginName() {
        return "FNLoginPlugin";
    }

    @Override
    protected boolean onInitialize(Map<String, String> metaDataConfigs) {
        // Reads nothing from metaDataConfigs and always returns true.
        return true;
    }

    @Override
    protected void onRegisterFunctions(Map<String, FNJSBridge.INativeDestination> functionMap) {
        // The key is the name JavaScript calls. The lambda just forwards the JSON arguments and
        // the handler.
        functionMap.put(
                "fnSDKLogin",
                (json, handler) -> {
                    _fun_fnSDKLogin(json, handler);
                }
        );
    }

    private void _fun_fnSDKLogin(JSONObject json, FNJSBridge.IResultHandler<Object, Void> resultHandler) {
        Log.d(TAG, "fnSDKLogin:" + json);
        FNContext context = FNContext.getInstance();
        context.getBgThreadHandler();
        int timeOut = json.optInt("timeout_sec", 10);
        long exp = new Date().getTime() + timeOut * 1000;

        FNSdk.Login(new FNLoginNotifier() {

            @Override
            public void onSuccess(FNLoginUserinfo info) {
                ToastUtil.toast("登录成功");
                Log.d(TAG, "FNLoginNotifier:" + info.toString());
                String uid = info.Uid;
                String token = info.Token;
                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_LOGIN_RESULT", (resultjson) -> {
                    resultjson.put("success", true);
                    resultjson.put("openid", uid);
                    resultjson.put("token", token);
                    // The app id is read from the application's meta-data under FN_APP_ID each
                    // time a success is dispatched.
                    resultjson.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                });
            }

            @Override
            public void onCancel() {
                ToastUtil.toast("取消登录");
                Log.d("MainActivity", "FNLoginNotifier:onCancel");
            }

            @Override
            public void onFailed(String errcode, String msg) {
                ToastUtil.toast("登录失败");
                // errcode and msg are not forwarded, so the page learns only that login failed.
                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_LOGIN_RESULT", (resultjson) -> {
                    resultjson.put("success", false);
                });
                Log.d("MainActivity", "FNLoginNotifier:onFailed");
            }
        });
    }
}
