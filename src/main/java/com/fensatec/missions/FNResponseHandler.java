package com.fensatec.missions;

import org.json.JSONException;

public interface FNResponseHandler {
    /**
     * isSuccess is true when an HTTP 200 arrived; responseText is then its body, else null.
     */
    void onResponse(boolean isSuccess, String responseText) throws JSONException;
}
