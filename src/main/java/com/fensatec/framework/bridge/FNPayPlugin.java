/*
 * Exposes fnSDKPay to the JavaScript bridge. The JSON arguments become an FNOrderInfo that is
 * passed to FNSdk.Pay. The outcome returns to the page as a JAVA_SDK_PAY_RESULT event whose status
 * is success, cancel or fail, each shown first as a toast. Only the status string is sent, while
 * the order result and the failure message go to the log.
 */
package com.fensatec.framework.bridge;

import android.util.Log;

import com.fensatec.FNSdk;
import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.plugin.FNPluginBase;
import com.fensatec.framework.core.plugin.IFNPlugin;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class FNPayPlugin extends FNPluginBase implements IFNPlugin {
    static final String TAG = FNPayPlugin.class.getSimpleName();

    @Override
    public String getPluginName() {
        return "FNPayPlugin";
    }

    @Override
    protected boolean onInitialize(Map<String, String> metaDataConfigs) {
        return true;
    }

    @Override
    protected void onRegisterFunctions(Map<String, FNJSBridge.INativeDestination> functionMap) {
        functionMap.put(
                "fnSDKPay",
                (json, handler) -> {
                    _fun_fnSDKPay(json, handler);
                }
        );
    }

    private void _fun_fnSDKPay(JSONObject json, FNJSBridge.IResultHandler<Object, Void> resultHandler) {
        FNContext.getInstance();
        // Nothing is checked here: missing keys become empty strings, a missing amount becomes 0,
        // and the order is still submitted.
        String pid = json.optString("pid", "");// 商品ID
        int amount = json.optInt("amount", 0);// 充值金额
        String param = json.optString("param", "");// 充值扩展
        String title = json.optString("title", "");// 商品标题
        String desc = json.optString("desc", "");// 商品描述
        String modelID = json.optString("modelID", "");// 计费点位ID
        String contentType = json.optString("contentType", "");// 商品类型

        // The arguments follow the constructor order pid, amount, param, title, desc, modelID,
        // contentType, so any change to that order must be matched here.
        FNOrderInfo orderInfo = new FNOrderInfo(pid, amount, param, title, desc, modelID, contentType);

        FNSdk.Pay(orderInfo, new FnPaymentNotifier() {
            @Override
            public void onSuccess(FNOrderResult data) {
                ToastUtil.toast("支付成功");
                Log.d(TAG, "FnPaymentNotifier:" + data.toString());

                // The result goes out as an event, so the page has to listen for
                // JAVA_SDK_PAY_RESULT rather than wait on the call's reply.
                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_PAY_RESULT", (resultjson) -> {
                    resultjson.put("status", "success");
                });
            }

            @Override
            public void onCancel() {
                ToastUtil.toast("支付取消");
                Log.d(TAG, "FnPaymentNotifier:");

                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_PAY_RESULT", (resultjson) -> {
                    resultjson.put("status", "cancel");
                });
            }

            @Override
            public void onFailed(FNOrderResult data, String msg) {
                ToastUtil.toast("支付失败");
                Log.d(TAG, "FnPaymentNotifier:" + data.toString() + ",msg:" + msg);
                FNJSBridge.getInstance().dispatchJSEvent("JAVA_SDK_PAY_RESULT", (resultjson) -> {
                    resultjson.put("status", "fail");
                });
            }
        });
    }
}
