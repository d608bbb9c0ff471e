package com.fensatec.libweixinpay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map of an Alipay auth: resultStatus, memo and result, whose "&"-separated fields hold
 * result_code (and the auth code); removeBrackets strips the quotes around their values.
 */
public class AliAuthResult {
    private String resultStatus;
    private String memo;
    private String resultCode;

    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String field : result.split("&")) {
            if (field.startsWith("result_code=")) {
                resultCode = field.substring("result_code=".length());
                if (removeBrackets) {
                    resultCode = resultCode.replace("\"", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};resultCode={" + resultCode + "}";
    }
}
