/*
 * Shows the cached phone number with its middle digits masked, and offers a one-tap login that
 * reuses the stored refresh token or a switch that throws that token away. The live screen is kept
 * in a static field so that hide() can close it from login callbacks. A successful quick login
 * either goes to the real-name hold or is passed to the default login handler. A failed one
 * deletes the cached token, so the next phone-login tap no longer opens this screen.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FNBindTelLoginDetailActivity extends Activity {

    private static String Tag = FNBindTelLoginDetailActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in finish; while it is null, hide() does nothing.
     */
    private static FNBindTelLoginDetailActivity instance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_bind_tel_login_detail"));
        hideInterTelNumber();
    }

    /**
     * 隐藏号码中间四位
     */
    private void hideInterTelNumber() {
        TextView view = (TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_login_detail_tel_number"));
        // This is the same preference that onQuickLogin sends; if no number is cached, the
        // layout's text is left as it is.
        String tel = FNUtils.getPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL, null);
        if (view == null || tel == null) {
            return;
        }
        // Keeps the first three and last four of eleven digits in a row, so 12345678901 becomes
        // 123****8901; a number of any other shape is shown unchanged.
        tel = tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        view.setText(tel);
    }

    public void onSwitchAccount(View view) {
        // With the token deleted, the quick-login check in FNLoginActivity fails, so the next
        // phone-login tap opens the full phone dialog.
        FNUtils.deleteSharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN);
        hide();
    }

    public static void hide() {

        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    public void finish() {
        // Cleared before super.finish() so that a later hide() does not finish a screen that is
        // already closing; the zero transition removes the exit animation.
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void onQuickLogin(View view) {
        Context context = FNContext.getInstance().getApplicationContext();
        String tel = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL, null);
        String telToken = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null);

        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("tel", tel);
        paraMap.put("refresh_token", telToken);
        FNMissions.addLoginMission(FNLogin.TelLogin, paraMap,
            new FNLoginHandler() {
                @Override
                public void onLoginResult(int nRet, String sMsg) {
                    Log.d(Tag, "TelQuickLogin,:" + nRet + ",msg:" + sMsg);
                    // On success, all three login screens are closed before the result is
                    // delivered.
                    if (nRet == 0) {
                        FNTelLoginActivity.hide();
                        FNLoginActivity.hide();
                        FNBindTelLoginDetailActivity.hide();
                        if (FNContext.isNeedShowRealName()) {
                            Log.d(Tag, "need realname holded");
                            // The login callback is held back and the anti-addiction flow starts,
                            // instead of the login being reported now.
                            FNContext.isLoginCbHolded = true;
                            FNLifecycleBroadcast.getInstance().onAntiAddict();
                        } else {
                            new FNLoginHandlerImpl().onLoginResult(nRet, sMsg);
                        }
                    } else {
                        FNUtils.deleteSharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN);
                        FNBindTelLoginDetailActivity.hide();
                        ToastUtil.toast("登录失败：" + sMsg);
                    }
                }
            });
    }
}
