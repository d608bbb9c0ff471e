/*
 * Obtains the OAID, VAID and AAID device identifiers through MdidSdkHelper and tells an
 * AppIdsUpdater when the lookup ends. getDeviceIds(Context) first checks the cache through
 * getOaid. Only on a miss does it load the certificate from assets, set a timeout and start the
 * SDK with this object as listener. Results land in onSupport, called either by the SDK or
 * directly for error codes. onSupport stores the ids in static fields shared by all instances,
 * saves them to SharedPreferences when an OAID was found, and then calls onIdsValid. The static
 * getters read memory first and SharedPreferences second.
 */
package com.fensatec.util.device_id.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.fensatec.FNContext;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OaidV2Helper  implements IIdentifierListener {

    public final static String TAG = "OaidV2Helper";

    /**
     * Compared with MdidSdkHelper.SDK_VERSION_CODE in the constructor. A mismatch is only logged
     * and does not stop use.
     */
    public final static int HELPER_VERSION_CODE = 20220815;

    /**
     * 证书文件，从assets中读取
     */
    public final static String ASSET_FILE_NAME_CERT = FNUtils.getPackageName() + ".cert.pem";

    /**
     * Static caches shared by every instance. They are filled by onSupport or lazily from
     * SharedPreferences by the getters.
     */
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    /**
     * Resolved once when the class initializes. It is used for SharedPreferences access in
     * onSupport and the getters.
     */
    public static Context context = FNContext.getInstance().getApplicationContext();

    /**
     * Stays false after a failed InitCert, so the next call on this instance tries the certificate
     * again.
     */
    private boolean isCertInit = false;

    public boolean isSDKLogOn = true;

    private final AppIdsUpdater _appIdsUpdater;

    public OaidV2Helper(AppIdsUpdater appIdsUpdater) {
        Log.d(TAG, "SDK version" + MdidSdkHelper.SDK_VERSION_CODE + "," + HELPER_VERSION_CODE);
        if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            Log.w(TAG, "SDK version not match." + MdidSdkHelper.SDK_VERSION_CODE + "," + HELPER_VERSION_CODE);
        }
        this._appIdsUpdater = appIdsUpdater;
    }

    /**
     * A cached OAID skips the SDK entirely and notifies the updater at once. VAID and AAID are not
     * checked for this shortcut.
     */
    public void getDeviceIds(Context cxt) {
        oaid = getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            //使用缓存的设备ID（内存或SharedPreferences）
            Log.d(TAG, "使用缓存 oaid:" + oaid);
            this._appIdsUpdater.onIdsValid();
            return;
        }
        getDeviceIds(cxt, true, true, true);
    }

    public void getDeviceIds(Context cxt, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        //先初始化证书
        if (!isCertInit) {
            try {
                // Error, not Exception, is caught here and below, so linkage or native failures
                // inside the SDK are printed instead of crashing.
                isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, ASSET_FILE_NAME_CERT));
            } catch (Error error) {
                error.printStackTrace();
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        // 设置超时时间为5000ms
        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error error) {
            error.printStackTrace();
        }
        // If InitSdk throws, errCode stays 0. That matches no known code, so it goes to the
        // unknown branch and onSupport.
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, this);
        } catch (Error error) {
            error.printStackTrace();
        }
        IdSupplier _supplier = new IdSupplierImpl();//处理错误码用的
        // The codes logged as "result delay (async)" and "result ok (sync)" do not call onSupport
        // here; that call is left to the SDK as listener. Every other code calls onSupport with a
        // fresh IdSupplierImpl so the updater still hears the lookup end.
        if (errCode == 1008614) {
            Log.i(TAG, "result delay (async)");
        } else if (errCode == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(_supplier);//将错误情况也回调到 onSupport 中
        } else if (errCode == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(_supplier);
        } else if (errCode == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(_supplier);
        } else if (errCode == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(_supplier);
        } else if (errCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(_supplier);
        } else if (errCode == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
            onSupport(_supplier);
        }
    }

    /**
     * 回调函数，IdSupplier运行结果
     *
     * @param _supplier IdSupplier实例，可能是 null
     */
    @Override
    public void onSupport(IdSupplier _supplier) {
        // A null supplier still notifies the updater, so a waiting caller is not left hanging.
        if (_supplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            _appIdsUpdater.onIdsValid();
            return;
        }
        if (this._appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        boolean isSupported = _supplier.isSupported();
        if (!isSupported) {
            Log.w(TAG, "supplier not support!");
        }
        boolean isLimited = _supplier.isLimited();
        if (isLimited) {
            Log.w(TAG, "isLimited!!!");
        }

        oaid = _supplier.getOAID();

        vaid = _supplier.getVAID();
        aaid = _supplier.getAAID();

        Log.d(TAG, "onSupport " + "获取oaid:" + oaid);
        // Values are saved only when the OAID is non-empty, so an empty result does not overwrite
        // earlier saved ids. The static fields are replaced either way.
        if (!TextUtils.isEmpty(oaid)){
            FNUtils.write2SharedPreferences(context,"oaid",oaid);
            FNUtils.write2SharedPreferences(context,"vaid",vaid);
            FNUtils.write2SharedPreferences(context,"aaid",aaid);
        }

        this._appIdsUpdater.onIdsValid();//将成功或失败回调
    }

    /**
     * 读取Asset资源
     *
     * @param context      应用上下文
     * @param assetFileName 文件路径
     * @return 证书字符串
     */
    public static String loadPemFromAssetFile(Context context, String assetFileName) {
        // Both streams close through try-with-resources. readLine strips line ends, so '\n' is
        // added back to keep the PEM line structure. An IOException returns "", which is then
        // handed to InitCert.
        try (InputStream is = context.getAssets().open(assetFileName);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * Memory first, then the "oaid" preference. A non-empty preference is promoted into memory;
     * when neither holds a value, the empty string is returned. getVaid and getAaid follow the
     * same pattern with their own keys.
     */
    public static String getOaid() {
        if (!TextUtils.isEmpty(oaid)){
            return oaid;
        }
        String oaidCache = FNUtils.getPreferences(context, "oaid", "");
        if (!TextUtils.isEmpty(oaidCache)){
            oaid = oaidCache;
        }
        return oaid;
    }

    public static String getVaid() {
        if (!TextUtils.isEmpty(vaid)){
            return vaid;
        }
        String vaidCache = FNUtils.getPreferences(context, "vaid", "");
        if (!TextUtils.isEmpty(vaidCache)){
            vaid = vaidCache;
        }
        return vaid;
    }

    public static String getAaid() {
        if (!TextUtils.isEmpty(aaid)){
            return aaid;
        }
        String aaidCache = FNUtils.getPreferences(context, "aaid", "");
        if (!TextUtils.isEmpty(aaidCache)){
            aaid = aaidCache;
        }
        return aaid;
    }


    /**
     * Called when a lookup ends, whether or not ids were found. Callers then read the values
     * through getOaid, getVaid and getAaid.
     */
    public interface AppIdsUpdater {

        /**
         * 获取结束（成功或失败）时，回调此接口。
         */
        void onIdsValid();
    }
}
