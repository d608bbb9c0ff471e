package com.fensatec.missions;

import android.util.Log;

import com.fensatec.notifier.FNNotiBroadcast;

/**
 * Delivers the final login result to the game: 0 is success, any other code a failure.
 */
public class FNLoginHandlerImpl implements FNLoginHandler {
    private static String Tag = FNLoginHandlerImpl.class.getSimpleName();

    @Override
    public void onLoginResult(int ret, String msg) {
        Log.d(Tag, "onLoginResult:" + ret + "," + msg);
        if (ret == 0) {
            FNNotiBroadcast.onLoginSuccess();
        } else {
            FNNotiBroadcast.onLoginFail(String.valueOf(ret), msg);
        }
    }
}
