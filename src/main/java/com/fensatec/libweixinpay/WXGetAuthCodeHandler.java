package com.fensatec.libweixinpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives WeChat's answer to an auth request: {"isSuccess": bool, "auth_code": code}.
 */
public interface WXGetAuthCodeHandler {
    void onGetAuthCodeResult(JSONObject resp) throws JSONException;
}
