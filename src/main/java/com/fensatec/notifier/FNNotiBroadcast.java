/*
 * Turns login outcomes into calls on the login notifier held by FNNotifierMgr. Success copies the
 * user singleton's fields into a fresh FNLoginUserinfo, while failure and cancel pass their
 * arguments on. With no notifier set, each outcome is only logged.
 */
package com.fensatec.notifier;

import android.util.Log;

import com.fensatec.user.FNUserinfo;

/**
 * Hands login results to the game's login notifier, if it set one.
 */
public class FNNotiBroadcast {
    private static String Tag = FNNotiBroadcast.class.getSimpleName();

    public static void onLoginSuccess() {
        FNUserinfo user = FNUserinfo.getInstance();
        // A new object is built for each success, so the game's copy does not change when the
        // singleton's fields are reassigned later.
        FNLoginUserinfo info = new FNLoginUserinfo();
        info.Uid = user.FnUid;
        info.Nick = user.Nick;
        info.Avatar = user.Avatar;
        info.Token = user.Token;
        info.DeviceId = user.FnDeviceId;
        Log.d(Tag, "onLoginSuccess:" + info);
        FNLoginNotifier notifier = FNNotifierMgr.getLoginNoti();
        if (notifier != null) {
            notifier.onSuccess(info);
        }
    }

    public static void onLoginFail(String code, String msg) {
        Log.d(Tag, "onLoginFail:" + code + "," + msg);
        FNLoginNotifier notifier = FNNotifierMgr.getLoginNoti();
        if (notifier != null) {
            notifier.onFailed(code, msg);
        }
    }

    public static void onLoginCancel() {
        Log.d(Tag, "onLoginCancel");
        FNLoginNotifier notifier = FNNotifierMgr.getLoginNoti();
        if (notifier != null) {
            notifier.onCancel();
        }
    }
}
