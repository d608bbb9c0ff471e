// Stand-in for the Tencent QQ SDK's sign-in entry (com.tencent.tauth.Tencent), not the vendor's code.
// No QQ app is on this host, so login() answers as the QQ app would: on the main looper it hands the
// activity that asked an activity result (request 11101) holding an openid and access token made here.
// The activity passes that result to onActivityResultData, which answers the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final String KEY_RESPONSE = "key_response";
    private static final int EXPIRES_IN = 90 * 24 * 3600;

    private static boolean isPermissionGranted;
    private static Tencent instance;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresTime;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static void setIsPermissionGranted(boolean granted) {
        isPermissionGranted = granted;
    }

    /** Gives no instance until the user's consent is declared through setIsPermissionGranted. */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return isPermissionGranted ? (instance = new Tencent(appId, context)) : null;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() / 1000 < expiresTime;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getQQToken() {
        return "QQToken{appid=" + appId + ", openid=" + openId + ", expires_time=" + expiresTime + "}";
    }

    /** The QQ user of this device signs in at once; the openid stays the same for this app and device. */
    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        long start = System.currentTimeMillis();
        String user = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openid = hex(UUID.nameUUIDFromBytes((appId + "|" + user).getBytes()));
        new Handler(Looper.getMainLooper()).post(() -> {
            long now = System.currentTimeMillis();
            JSONObject resp = new JSONObject();
            try {
                resp.put("ret", 0).put("openid", openid)
                        .put("access_token", hex(UUID.randomUUID())).put("pay_token", hex(UUID.randomUUID()))
                        .put("expires_in", EXPIRES_IN).put("pf", "qq_m_android").put("pfkey", hex(UUID.randomUUID()))
                        .put("login_cost", (int) (now - start)).put("query_authority_cost", 0)
                        .put("authority_cost", (int) (now - start)).put("expires_time", (int) (now / 1000) + EXPIRES_IN);
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(KEY_RESPONSE, resp.toString()));
            } catch (JSONException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return 0;
    }

    /** Answers the listener from a login result; results of other requests are not ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        String text = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || text == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject resp = new JSONObject(text);
            if (instance != null) {
                instance.openId = resp.getString("openid");
                instance.accessToken = resp.getString("access_token");
                instance.expiresTime = resp.getLong("expires_time");
            }
            listener.onComplete(resp);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad login response", e.getMessage()));
        }
        return true;
    }

    private static String hex(UUID uuid) {
        return uuid.toString().replace("-", "").toUpperCase();
    }
}
