package com.fensatec.libweixinpay;

import host.Device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the login, pay and red-packet tests share: the app brought to the login chooser or logged
 * in.
 */
public final class Play {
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
}
