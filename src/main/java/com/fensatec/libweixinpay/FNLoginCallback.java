package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

/**
 * The result of a guest, WeChat or QQ login. Success closes the login screens and hands the
 * result to the game, or holds it for the real-name checks, as the phone login does. A failure
 * goes to the game too, and leaves the chooser open for another try.
 */
public class FNLoginCallback implements FNLoginHandler {
    private static String Tag = FNLoginCallback.class.getSimpleName();

    @Override
    public void onLoginResult(int ret, String msg) {
        Log.d(Tag, "onLoginResult:" + ret + "," + msg);
        if (ret == 0) {
            FNLoginActivity.hide();
            if (FNContext.isNeedShowRealName()) {
                Log.d(Tag, "need realname holded");
                FNContext.isLoginCbHolded = true;
                FNLifecycleBroadcast.getInstance().onAntiAddict();
            } else {
                new FNLoginHandlerImpl().onLoginResult(ret, msg);
            }
        } else {
            ToastUtil.toast(FNContext.getInstance().getApplicationContext().getString(ResourceUtil.getResourcesIdByName(
                    FNContext.getInstance().getApplicationContext(), "string", "fn_login_failed")));
            FNLoginActivity.enableBtn();
            new FNLoginHandlerImpl().onLoginResult(ret, msg);
        }
    }
}
