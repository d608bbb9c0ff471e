/*
 * Result callback: the JSON reply on success, or a code, message and reply on failure.
 */
package com.fensatec;

import org.json.JSONObject;

public interface IFNHandler {
    void onSuccess(JSONObject res);
    void onFail(int ret, String msg, JSONObject res);
}
