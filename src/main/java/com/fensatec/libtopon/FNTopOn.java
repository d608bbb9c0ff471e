/*
 * Starts the TopOn SDK and passes ad requests on to the FNTORewardVideoAd singleton. On Android P
 * and later, init gives WebView its own data directory in a non-main process. It then stops,
 * unless the process is the main one. In the main process it turns on debug logging, integration
 * checking and personalized ads, then initialises the SDK with the app id and key from manifest
 * meta-data.
 */
package com.fensatec.libtopon;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.fensatec.FNContext;
import com.fensatec.util.FNUtils;

import java.util.List;

public class FNTopOn {
    private static String Tag = FNTopOn.class.getSimpleName();
    private static FNTopOn smInstance;

    /**
     * Same double-checked creation as FNTORewardVideoAd.getInstance, locking on FNContext.class.
     */
    public static FNTopOn getInstance()
    {
        if (smInstance != null) {
            return smInstance;
        }
        synchronized (FNContext.class) {
            if (smInstance == null) {
                smInstance = new FNTopOn();
            }
        }

        return smInstance;
    }

    public void init()
    {
        Context context = FNContext.getInstance().getApplicationContext();
        Log.d("FNTopOn","init TopOn");
        // From Android P, processes of one app may not share a WebView data directory, so each
        // non-main process gets a suffix named after itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            String processName = getProcessName(context);
            if(!FNUtils.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        //Note Do not initialize more than once on a non-main app page
        if (!isMainProcess(context)){
            return;
        }
        //Gated log output
        ATSDK.setNetworkLogDebug(true);
        //Integration verification is only for debugging phase parameter passing
        ATSDK.integrationChecking(context);
        //Personalized recommendation authorization status
        ATSDK.setPersonalizedAdStatus(1);
        ATSDK.init(context, FNUtils.getApplicationMetaData("FN_TOPON_APP_ID"),FNUtils.getApplicationMetaData("FN_TOPON_APP_KEY"));
    }

    public void initAd(String uid, String udata)
    {
        FNTORewardVideoAd.getInstance().init(uid, udata);
    }


    public void loadAd()
    {
        FNTORewardVideoAd.getInstance().loadAd();
    }

    public void showAd()
    {
        FNTORewardVideoAd.getInstance().showAd();
    }


    /**
     * Compares the package name with the running process name on P and later, returns true below
     * P, and returns false for a null context or any exception.
     */
    public boolean isMainProcess(Context context) {
        if (context == null) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                return context.getPackageName().equals(getProcessName(context));
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans the running app processes for this pid; it returns null when the list is null or no
     * entry matches.
     */
    public String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
