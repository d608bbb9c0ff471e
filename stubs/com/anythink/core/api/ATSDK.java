// Stand-in for the TopOn ad SDK's entry (com.anythink.core.api.ATSDK), not the vendor's code.
// It keeps the app's id and key; ads load only once init has been given both.
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ATSDK {
    static final String TAG = "ATSDK";
    private static boolean logDebug;
    private static int personalizedAdStatus;
    private static String appId;
    private static String appKey;

    public static void setNetworkLogDebug(boolean debug) {
        logDebug = debug;
    }

    public static void integrationChecking(Context context) {
        log("integration: package=" + context.getPackageName() + ", appId=" + appId + ", personalized=" + personalizedAdStatus);
    }

    public static void setPersonalizedAdStatus(int status) {
        personalizedAdStatus = status;
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
        log("init appId=" + id + (isInited() ? "" : " (app id or key missing)"));
    }

    /** True once init was given an app id and key. */
    public static boolean isInited() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    public static void log(String msg) {
        if (logDebug) {
            Log.d(TAG, msg);
        }
    }
}
