/*
 * Serves as a JS bridge destination and as a static facade over native helpers. onInvoke reads the
 * method field of the params and answers through resultHandler for two queries: hardware info and
 * the application version name. Every other static method delegates to another FNUtils class or
 * reads the Cocos activity, and the advertising-ID helpers turn failures into empty strings. @Keep
 * stops code shrinking from removing the class.
 */
package com.fensatec.framework.util;

import androidx.annotation.Keep;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;
import com.fensatec.framework.core.pattern.FNSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class FNNativeUtils implements FNJSBridge.INativeDestination{
    private static IFNLogger logger = FNLogger.getLogger(FNNativeUtils.class);

    public static FNNativeUtils getInstance() {
        return FNSingleton.getInstance(FNNativeUtils.class);
    }

    @Override
    public void onInvoke(JSONObject params, FNJSBridge.IResultHandler<Object, Void> resultHandler) {
        String method = params.optString("method");
        // A missing or empty method is answered with a failure: false, a null value and two empty
        // strings.
        if (!FNStringUtils.isNotNullOrEmpty(method)) {
            resultHandler.doReturn(false, null, "", "");
        } else {
            switch (method) {
                case "getHardwareInfo": {
                    // This reports success even when getHardwareInfo yields null, so callers must
                    // handle a null value.
                    resultHandler.doReturn(true, getHardwareInfo(), null, null);
                }
                break;
                case "getApplicationVersionName": {
                    resultHandler.doReturn(true, FNSystemUtils.getApplicationVersionName(), null, null);
                }
                break;
                default: {
                    // Unknown method names get the same failure reply as a missing name.
                    resultHandler.doReturn(false, null, "", "");
                }
            }
        }
    }

    /**
     * These wrappers through terminateApp pass arguments straight to FNClipboardUtils,
     * FNNotificationUtils, FNSystemUtils and FNVibratorUtils and add no checks.
     */
    public static void copyTextToClipboard(String str) {
        FNClipboardUtils.copyTextToClipboard(str);
    }

    public static String getTextFromClipboard() {
        return FNClipboardUtils.getTextFromClipboard();
    }

    public static boolean isNotificationsEnabled() {
        return FNNotificationUtils.isNotificationsEnabled();
    }


    public static void openAppSettings() {
        FNSystemUtils.openAppSettings();
    }

    public static boolean isAppInstalled(String packageName) {
        return FNSystemUtils.isAppInstalled(packageName);
    }

    public static void vibrate(int duration, int amplitude) {
        FNVibratorUtils.vibrate(duration, amplitude);
    }

    public static void vibrate(long[] timings, int[] amplitudes, int repeat) {
        FNVibratorUtils.vibrate(timings, amplitudes, repeat);
    }

    public static void gotoPlayStore() {
        FNSystemUtils.gotoPlayStore();
    }

    public static void terminateApp() {
        FNSystemUtils.terminateApp();
    }

    public static String getDeepLinkURL() {
        // Returns the data URI of the activity's current intent as a string, or null when the
        // intent carries no data.
        return FNContext.getInstance().getCocosActivity().getIntent().getDataString();
    }

    /**
     * Wraps the hardware map in a JSONObject. It returns null when the map is null or when either
     * step throws; a throw is logged as a warning.
     */
    public static JSONObject getHardwareInfo() {
        try {
            Map<String, Object> hardwareInfo = FNSystemUtils.getHardwareInfo();
            if (hardwareInfo != null) {
                return new JSONObject(hardwareInfo);
            } else {
                return null;
            }
        } catch (Throwable t) {
            logger.warn(t);
        }
        return null;
    }

    /**
     * Serializes the advertising info as JSON with keys id and isLimitAdTrackingEnabled. It
     * returns an empty string when no info is available or the lookup throws.
     */
    public static String getAdvertisingIdInfo() {
        try {
            FNAdvertisingIdClient.AdInfo adInfo = FNAdvertisingIdClient.getAdvertisingIdInfo();
            if (adInfo != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("id", adInfo.getId());
                data.put("isLimitAdTrackingEnabled", adInfo.isLimitAdTrackingEnabled());
                return new JSONObject(data).toString();
            }
        } catch (Throwable t) {
            logger.warn(t);
        }
        return "";
    }

    /**
     * Returns only the ID, falling back to an empty string under the same conditions as
     * getAdvertisingIdInfo.
     */
    public static String getAdvertisingId() {
        try {
            FNAdvertisingIdClient.AdInfo adInfo = FNAdvertisingIdClient.getAdvertisingIdInfo();
            if (adInfo != null) {
                return adInfo.getId();
            }
        } catch (Throwable t) {
            logger.warn(t);
        }
        return "";
    }
}
