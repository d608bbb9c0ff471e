// Stand-in for the TopOn ad SDK's shown-ad info (com.anythink.core.api.ATAdInfo), not the vendor's code.
package com.anythink.core.api;

import java.util.Map;

public class ATAdInfo {
    private final String placementId;
    private final double ecpm;
    private final String currency;
    private final Map<String, Object> localExtra;

    public ATAdInfo(String placementId, double ecpm, String currency, Map<String, Object> localExtra) {
        this.placementId = placementId;
        this.ecpm = ecpm;
        this.currency = currency;
        this.localExtra = localExtra;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", ecpm=" + ecpm + ", currency=" + currency + ", localExtra=" + localExtra + "}";
    }
}
