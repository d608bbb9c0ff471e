// Stand-in for Bytedance AppLog's game events (com.bytedance.applog.game.GameReportHelper), not the vendor's code.
// Each event goes to AppLog.report with its parameters as JSON.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        report("register", "method", method, "is_success", isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        report("log_in", "method", method, "is_success", isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        report("create_gamerole", "gamerole_id", roleId);
    }

    public static void onEventUpdateLevel(int level) {
        report("update_level", "level", level);
    }

    public static void onEventAccessAccount(String type, boolean isSuccess) {
        report("access_account", "account_type", type, "is_success", isSuccess);
    }

    public static void onEventQuest(String id, String type, String name, int no, boolean isSuccess, String desc) {
        report("quest", "quest_id", id, "quest_type", type, "quest_name", name, "quest_no", no,
                "is_success", isSuccess, "description", desc);
    }

    public static void onEventCheckOut(String type, String name, String id, int num, boolean isVirtualCurrency,
                                       String virtualCurrency, String currency, boolean isSuccess, int amount) {
        report("check_out", "content_type", type, "content_name", name, "content_id", id, "content_num", num,
                "is_virtual_currency", isVirtualCurrency, "virtual_currency", virtualCurrency,
                "currency", currency, "is_success", isSuccess, "currency_amount", amount);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String paymentChannel,
                                       String currency, boolean isSuccess, int amount) {
        report("purchase", "content_type", type, "content_name", name, "content_id", id, "content_num", num,
                "payment_channel", paymentChannel, "currency", currency, "is_success", isSuccess,
                "currency_amount", amount);
    }

    private static void report(String event, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AppLog.report(event, params);
    }
}
