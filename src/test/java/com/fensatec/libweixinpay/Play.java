package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import host.Device;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the login, pay and red-packet tests share: the app brought to the login chooser or logged
 * in, and the WeChat app's side of the SDK.
 */
public final class Play {
    /** Requests the app handed to WeChat's SDK, once weChatInstalled() has run. */
    static final List<BaseReq> sentToWeChat = new ArrayList<>();

    /** Launched, privacy agreed, Login from script: the chooser is open with its box ticked. */
    public static Device chooser() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("Login {}");
        device.line("click fn_login_agree");
        return device;
    }

    /** Logged in as a guest. */
    public static Device loggedIn() {
        Device device = chooser();
        device.line("click guest", "script <- onLoginCallback");
        return device;
    }

    /** The last message of that name sent to script. */
    static JSONObject script(Device device, String name) throws JSONException {
        for (int i = device.script.size() - 1; i >= 0; i--) {
            if (device.script.get(i)[0].equals(name)) {
                return new JSONObject(device.script.get(i)[1]);
            }
        }
        return null;
    }

    /**
     * WeChat is on the device: the SDK's requests are kept in sentToWeChat, and the pay support
     * check answers as a WeChat with pay would; the rest goes to the SDK.
     */
    public static void weChatInstalled() {
        WeiXinPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        IWXAPI sdk = WeiXinPlugin.api;
        WeiXinPlugin.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            sentToWeChat.add((BaseReq) args[0]);
                            return true;
                        case "getWXAppSupportAPI":
                            return 0x28000000;
                        default:
                            return method.invoke(sdk, args);
                    }
                });
    }

    /** WeChat answers: it starts the app's entry activity, which receives the response. */
    public static void weChatAnswers(Device device, Class<? extends Activity> entry, BaseResp resp, String awaited) {
        device.act(() -> {
            RuntimeEnvironment.getApplication().startActivity(
                    new Intent(RuntimeEnvironment.getApplication(), entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            device.idle();
            ((IWXAPIEventHandler) device.front()).onResp(resp);
            device.idle();
        }, awaited);
    }
}
