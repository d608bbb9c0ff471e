/*
 * The game's login listener; FNNotiBroadcast calls one of its three methods.
 */
package com.fensatec.notifier;

public interface FNLoginNotifier {
    void onSuccess(FNLoginUserinfo userinfo);
    void onCancel();
    void onFailed(String code, String msg);
}
