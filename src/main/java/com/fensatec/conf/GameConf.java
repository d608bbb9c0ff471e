/*
 * Keeps process-wide static settings taken from server JSON. initConf fills the contact, update,
 * push and forum fields and passes the same object to initFcmCnf for the real-name and
 * minor-protection flags. initLoginInfo reads the login response and, through
 * saveTelLoginTokenInfo, writes a refresh token to shared preferences. Both initFcmCnf and
 * initLoginInfo overwrite isRealNamed, so the later call wins. Each parser stops at the first
 * missing or mistyped key, which leaves that field and the ones after it at their previous values.
 */
package com.fensatec.conf;

import android.content.Context;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.util.FNUtils;
import com.fensatec.util.Minor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器控制参数
 */
public class GameConf {

    public static String CsGhId;                             // 客服公众号原始ID
    public static String ForumGhId;                             // 论坛公众号原始ID
    public static String qqGroupNum;                             // QQ群号
    public static String qqGroupUrl;                             // QQ群url
    public static String MandatoryUpdateVersion;                 // 强制更新号
    public static String UpdateUrl;                             // 游戏下载链接
    public static String ReleaseNote;                             // 更新内容
    public static String PushTitle;                               // 推送标题
    public static String PushContent;                           // 推送文字

    public static boolean needRealName = false;
    public static boolean isRealNamed = false;
    public static boolean canLogin = true;
    public static int cutdown = -1;
    public static int fcmSwitch = 0;
    public static Minor minorLevel = Minor.ADULT;
    public static boolean openForum = false;
    public static boolean isClientPostback = false;
    public static JSONArray delayPayList;
    public static int postbackTtl = -1;   // -1: 未设置
    /**
     * This only ever sets the flag to true, and nothing here clears it, so it stays set for the
     * life of the process.
     */
    public static void setClientPostback() {
        isClientPostback = true;
    }

    public static boolean IsClientPostback() {
        return isClientPostback;
    }

    public static void initConf(JSONObject gameConf) {
        try {
            // If release_note is missing, getString throws here and the catch skips initFcmCnf,
            // both push fields and openForum, which keep their older values.
            CsGhId = gameConf.getString("cs_gh_id");
            ForumGhId = gameConf.getString("forum_gh_id");
            qqGroupNum = gameConf.getString("qq_group_num");
            qqGroupUrl = gameConf.getString("qq_group_url");
            MandatoryUpdateVersion = gameConf.getString("mandatory_update_version");
            UpdateUrl = gameConf.getString("update_url");
            ReleaseNote = gameConf.getString("release_note");
            // initFcmCnf gets the whole object, so its keys must sit at the top level of gameConf.
            // It has its own try-catch, so a failure inside it does not stop the push and forum
            // fields below.
            initFcmCnf(gameConf);
            PushTitle = gameConf.getString("push_title");
            PushContent = gameConf.getString("push_text");
            openForum = gameConf.getBoolean("app_forum_switch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化登录属性
    public static void initLoginInfo(JSONObject userLoginObj) {
        try {
            isRealNamed = userLoginObj.getBoolean("is_real_named");
            // If register_ttl is missing, getInt throws after isRealNamed is already set, and
            // delayPayList and the stored token are left untouched.
            postbackTtl = userLoginObj.getInt("register_ttl");
            // Setting the list to null when the key is absent keeps a list from an earlier login
            // from carrying over into this one.
            if (userLoginObj.has("delay_pay_list")) {
                delayPayList = userLoginObj.getJSONArray("delay_pay_list");
            } else {
                delayPayList = null;
            }
            Log.d("GameConf", postbackTtl + ",ttl");
            saveTelLoginTokenInfo(userLoginObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initFcmCnf(JSONObject FCMConf) {
        try {
            isRealNamed = FCMConf.getBoolean("is_real_named");
            needRealName = FCMConf.getBoolean("need_real_name");
            canLogin = FCMConf.getBoolean("can_login");
            cutdown = FCMConf.getInt("cutdown");
            fcmSwitch = FCMConf.getInt("fcm");
            int mlevel = FCMConf.getInt("minor_level");
            // Codes 1, 2 and 3 map to OVER16, OVER8 and UNDER8. Any other value, such as 0 or 4,
            // falls back to ADULT.
            switch (mlevel) {
                case 1:
                    minorLevel = Minor.OVER16;
                    break;
                case 2:
                    minorLevel = Minor.OVER8;
                    break;
                case 3:
                    minorLevel = Minor.UNDER8;
                    break;
                default:
                    minorLevel = Minor.ADULT;
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method declares JSONException instead of catching it, so the catch in initLoginInfo
     * handles its failures.
     */
    public static void saveTelLoginTokenInfo(JSONObject userLoginObj) throws JSONException {
        // Only login_type 4 saves anything. If refresh_token_expired_at is missing, the token has
        // already been written and stays stored without its expiry.
        if (userLoginObj.getInt("login_type") != 4) return;
        Context context = FNContext.getInstance().getApplicationContext();
        //保存token
        FNUtils.write2SharedPreferences(
                context,
                FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN,
                userLoginObj.getString("refresh_token")
        );

        //保存过期时间
        FNUtils.write2SharedPreferences(
                context,
                FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED,
                userLoginObj.getString("refresh_token_expired_at")
        );
    }
}
