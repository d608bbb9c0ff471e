/*
 * Small helpers that each resolve the application context through FNContext, so they work from any
 * class once FNContext holds that context. The preferences helpers share one private file, fn_sdk,
 * keyed by the constants declared here. The other helpers read the manifest, package info, network
 * state, boot time, assets and device name.
 */
package com.fensatec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.fensatec.FNContext;

import java.io.IOException;

/**
 * App meta-data, preferences, package and device facts, all through the application context.
 */
public class FNUtils {
    private static String Tag = FNUtils.class.getSimpleName();
    private static final String PREFERENCES_NAME = "fn_sdk";

    // SharedPreferences keys
    public static final String LOCAL_CACHE_PRIVACY = "fn_privacy";                           // "true" once agreed
    public static final String LOCAL_CACHE_LOGIN_TEL = "fn_login_tel";                       // 上次登录的手机号
    public static final String LOCAL_CACHE_LOGIN_TEL_TOKEN = "fn_login_tel_token";           // 手机号快捷登录token
    /**
     * The helpers here store only strings, so readers must parse the seconds themselves.
     */
    public static final String LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED = "fn_login_tel_token_expired"; // token过期时间, 秒

    private static Context getContext() {
        return FNContext.getInstance().getApplicationContext();
    }

    public static String getApplicationMetaData(String key) {
        return getApplicationMetaData(getContext(), key);
    }

    /**
     * The value as text, numbers included (the manifest stores them as Integer or Float); null
     * when the key is absent.
     */
    public static String getApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so that case
            // returns null too.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf turns an Integer 3 into "3", a Float 1.5 into "1.5" and a Boolean
            // into "true" or "false".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Tag, "getApplicationMetaData:" + key, e);
            return null;
        }
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Never null: an empty PackageInfo if the package cannot be read.
     */
    public static PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Tag, "getPackageInfo", e);
            // An empty PackageInfo has a null versionName, so getAppVersionName can still return
            // null.
            return new PackageInfo();
        }
    }

    public static String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * "WIFI", "MOBILE", "OTHER", or "NONE" when offline.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which reads as
        // "NONE".
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }

    /**
     * When the device booted, in seconds since the epoch.
     */
    public static long bootTime() {
        // Wall-clock now minus the milliseconds since boot gives the boot instant; for example,
        // now at 5,000,000 ms with 2,000,000 ms since boot gives 3,000,000 ms, which is returned
        // as 3000. Changing the wall clock shifts the result.
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000;
    }

    public static String getPreferences(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void write2SharedPreferences(Context context, String key, String value) {
        // apply writes to disk asynchronously, but getPreferences sees the new value in memory at
        // once.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * After removal, getPreferences returns the caller's default.
     */
    public static void deleteSharedPreferences(Context context, String key) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static boolean isFileExists(Context context, String assetName) {
        try {
            // Opening the asset is the existence test, and the stream is closed at once so no
            // handle stays open. A missing asset throws FileNotFoundException, which is an
            // IOException.
            context.getAssets().open(assetName).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the device fields sent with every request, once privacy is agreed. MAC and IMEI stay
     * empty: Android gives apps neither.
     */
    public static void getAuthorizationParam() {
        Context context = getContext();
        FNContext.ANDROIDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // DEVICE_NAME can be absent on some devices, so Build.MODEL is the fallback.
        String deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        FNContext.DeviceName = deviceName != null ? deviceName : Build.MODEL;
        Log.d(Tag, "getAuthorizationParam:" + FNContext.ANDROIDID + "," + FNContext.DeviceName);
    }
}
