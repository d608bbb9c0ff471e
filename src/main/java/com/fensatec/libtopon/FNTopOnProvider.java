/*
 * Connects TopOn to the analysis provider callbacks. Privacy consent starts the SDK. Login sets up
 * the rewarded ad with the user's id, and the login type is sent as custom data. The show and load
 * callbacks are passed on to FNTopOn.
 */
package com.fensatec.libtopon;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.user.FNUserinfo;

public class FNTopOnProvider extends BaseAnalysisProvider {
    final static String TAG = FNTopOnProvider.class.getSimpleName();

    public FNTopOnProvider(FNContext ctx) {
        super(ctx);
    }

    @Override
    public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {
        Log.d(TAG, "onPlayerLogin:"+loginType);
        // Concatenating with "" turns the login type into the string sent as user custom data.
        FNTopOn.getInstance().initAd(FNUserinfo.getInstance().FnUid, ""+FNUserinfo.getInstance().LoginType);
    }

    @Override
    public void onShowAd() {
        Log.d(TAG, "onShowAd:调起广告");
        FNTopOn.getInstance().showAd();
    }

    @Override
    public void onPrivacyAuthorization(boolean isAuthorized) {
        // The SDK starts only on consent, but the base class is told in both cases.
        if (isAuthorized) {
            FNTopOn.getInstance().init();
        }
        super.onPrivacyAuthorization(isAuthorized);
    }

    @Override
    public void onLoadAd() {
        // Runs the base handling first, then asks TopOn to load.
        super.onLoadAd();
        FNTopOn.getInstance().loadAd();
    }
}
