/*
 * Wraps Android package, device and intent calls for the framework, reaching the platform through
 * the activity held by FNContext. The package-info helpers look up the app's own package and
 * return fallback values when the lookup fails. getHardwareInfo and getAdjustId compute their
 * result once and keep it in static fields, so later calls return the same values without querying
 * again; neither cache is synchronized. The remaining methods open the settings or store screens,
 * measure the display, report the SDK level, or end the process.
 */
package com.fensatec.framework.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FNSystemUtils {

    private static IFNLogger logger = FNLogger.getLogger(FNSystemUtils.class);

    public static String getPackageName() {
        return getCocosActivity().getPackageName();
    }

    /**
     * Returns "" if the package manager cannot find the app's own package.
     */
    public static String getApplicationVersionName() {
        Context applicationContext = FNContext.getInstance().getCocosActivity().getApplicationContext();
        PackageManager pm = applicationContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(applicationContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e);
        }
        return "";
    }

    /**
     * PackageInfoCompat gives the full long version code on every API level; 1 is returned when
     * the package lookup fails.
     */
    public static long getApplicationVersionCode() {
        Context applicationContext = FNContext.getInstance().getCocosActivity().getApplicationContext();
        PackageManager pm = applicationContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(applicationContext.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e);
        }
        return 1;
    }

    public static Activity getCocosActivity() {
        return FNContext.getInstance().getCocosActivity();
    }

    public static String readApplicationMetaData(String name) {
        Context applicationContext = FNContext.getInstance().getCocosActivity().getApplicationContext();
        PackageManager pm = applicationContext.getPackageManager();
        try {
            // GET_META_DATA is needed, otherwise applicationInfo.metaData is not filled. A key
            // that is not present makes Bundle.getString return null.
            PackageInfo packageInfo = pm.getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.applicationInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e);
        }
        return "";
    }

    public static void openAppSettings() {
        Activity cocosActivity = FNContext
                .getInstance()
                .getCocosActivity();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:<name>" URI makes the settings screen open on this app's details page.
        Uri uri = Uri.fromParts("package", cocosActivity.getPackageName(), null);
        intent.setData(uri);
        cocosActivity.startActivity(intent);
    }

    public static boolean isAppInstalled(String packageName) {

        logger.debug("isAppInstalled。。。。。" + packageName);

        // Stays null when the lookup throws, so a package that is not found is reported as false
        // and also logged as an error.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getCocosActivity().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
        }
        return packageInfo != null;
    }

    public static void gotoPlayStore() {
        final String GOOGLE_PLAY_PKG = "com.android.vending";
        final String packageName = getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The market URI together with setPackage aims the intent only at the store app named
            // by GOOGLE_PLAY_PKG.
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage(GOOGLE_PLAY_PKG);
        } catch (ActivityNotFoundException ex) {
            logger.error("navigateToMarket: no market app installed", ex);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
        }
        getCocosActivity().startActivity(intent);
    }

    public static void terminateApp() {
        // Ends the whole process with status 0; code after the call does not run.
        System.exit(0);
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Filled on the first call to getHardwareInfo and then returned as the same mutable map to
     * every caller.
     */
    private static Map<String, Object> hardwareInfo = null;

    @SuppressLint({"HardwareIds", "deprecated"})
    public static Map<String, Object> getHardwareInfo() {
        if (hardwareInfo == null) {
            try {
                // Left as "" when the secure-settings lookup throws, so the map is still built
                // with the remaining Build fields.
                String androidId = "";
                try {
                    androidId = Settings.Secure.getString(FNContext.getInstance().getCocosActivity().getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Throwable t) {
                    logger.debug(t);
                }
                hardwareInfo = new HashMap<>();
                hardwareInfo.put("androidId", androidId);
                hardwareInfo.put("SERIAL", Build.SERIAL);
                hardwareInfo.put("BOARD", Build.BOARD);
                hardwareInfo.put("BRAND", Build.BRAND);
                hardwareInfo.put("DEVICE", Build.DEVICE);
                hardwareInfo.put("DISPLAY", Build.DISPLAY);
                hardwareInfo.put("HARDWARE", Build.HARDWARE);
                hardwareInfo.put("MANUFACTURER", Build.MANUFACTURER);
                hardwareInfo.put("MODEL", Build.MODEL);
                hardwareInfo.put("PRODUCT", Build.PRODUCT);
                // Stored as an Integer, while the other values are Strings.
                hardwareInfo.put("VERSION.SDK_INT", Build.VERSION.SDK_INT);
                logger.debug("hardwareInfo: " + new JSONObject(hardwareInfo).toString());
            } catch (Throwable t) {
                logger.warn(t);
            }
        }
        return hardwareInfo;
    }

    public static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;

        Activity activity = FNContext.getInstance().getCocosActivity();
        WindowManager windowManager = activity.getWindowManager();

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        // Below API 17 getRealMetrics is not available, so the real size stays 0. The comparison
        // below then cannot be positive, and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Any gap between the full screen size and the app area counts. For example, real
        // 1080x2340 against display 1080x2214 gives a 126-pixel height gap, so the method returns
        // true.
        if ((realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0) {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }

    /**
     * null means not yet resolved. "" is cached when the looked-up class is absent or reports no
     * id.
     */
    private static String adjustId;

    public static String getAdjustId() {
        if (adjustId == null) {
            try {
                // Looked up by reflection so the class is optional at runtime; getAdid is invoked
                // as a static method with no arguments.
                Class<?> adjustClass = Class.forName("com.adjust.sdk.Adjust");
                Method getAdid = adjustClass.getMethod("getAdid");
                adjustId = (String) getAdid.invoke(null);
                if (adjustId == null) {
                    adjustId = "";
                }
            } catch (ClassNotFoundException ec) {
                logger.debug("Adjust sdk not found");
                adjustId = "";
            } catch (Throwable t) {
                logger.debug(t);
            }
        }
        logger.debug("got adjust id: " + adjustId);
        return adjustId != null ? adjustId : "";
    }

}
