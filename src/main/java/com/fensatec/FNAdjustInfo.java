/*
 * Holds Adjust attribution details and per-event tokens as static strings that all start empty.
 * initToken reads the event tokens from a JSON object and then, for each token independently,
 * falls back to an application metadata key when it is still empty.
 */
package com.fensatec;

import android.text.TextUtils;

import com.fensatec.util.FNUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAdjustInfo {
    public static String trackerToken = "";

    public static String trackerName = "";    // 最直接的归因渠道信息
    public static String network = "";    // 直接的渠道信息，如广点通、Facebook等
    public static String campaign = "";    // 广告投放的计划名
    public static String adgroup = "";    // 广告投放的广告组
    public static String creative = "";    // 投放广告的素材名称
    public static String clickLabel = "";
    public static String adjustId = "";// 回传给Adjust标识
    public static String costType = "";
    public static String costAmount = "";
    public static String costCurrency = "";

    public static String activeToken = "";
    public static String registerToken = "";
    public static String createRoleToken = "";
    public static String loginToken = "";
    public static String gameTimeToken = "";
    public static String payToken = "";

    /**
     * optString gives "" for a missing "active" key, but getString throws JSONException on a
     * missing key. The catch then skips the rest of the keys, and those tokens keep their earlier
     * values until the fallbacks below. Example: JSON with only "register" and "pay" throws at
     * "create_role", so pay is never read and comes from FN_ADJUST_PAY instead. A null argument
     * throws NullPointerException, which this catch does not handle.
     */
    public static void initToken(JSONObject adjust) {
        try {
            activeToken = adjust.optString("active", "");
            registerToken = adjust.getString("register");
            createRoleToken = adjust.getString("create_role");
            loginToken = adjust.getString("login");
            gameTimeToken = adjust.getString("game_time");
            payToken = adjust.getString("pay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty is true for both null and "", so a token is replaced from metadata
        // whether the JSON left it empty or it was never read.
        if (TextUtils.isEmpty(activeToken)) {
            activeToken = FNUtils.getApplicationMetaData("FN_ADJUST_ACTIVE");
        }
        if (TextUtils.isEmpty(registerToken)) {
            registerToken = FNUtils.getApplicationMetaData("FN_ADJUST_REG");
        }
        if (TextUtils.isEmpty(createRoleToken)) {
            createRoleToken = FNUtils.getApplicationMetaData("FN_ADJUST_CREATE_ROLE");
        }
        if (TextUtils.isEmpty(loginToken)) {
            loginToken = FNUtils.getApplicationMetaData("FN_ADJUST_LOGIN");
        }
        if (TextUtils.isEmpty(gameTimeToken)) {
            gameTimeToken = FNUtils.getApplicationMetaData("FN_ADJUST_GAME_TIME");
        }
        if (TextUtils.isEmpty(payToken)) {
            payToken = FNUtils.getApplicationMetaData("FN_ADJUST_PAY");
        }
    }
}
