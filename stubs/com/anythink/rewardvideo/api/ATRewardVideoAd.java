// Stand-in for the TopOn ad SDK's rewarded video (com.anythink.rewardvideo.api.ATRewardVideoAd), not the vendor's code.
// load() makes the ad ready on the main looper once the SDK is initialised. This stand-in serves no
// app-download ads, so the download listener is only kept.
package com.anythink.rewardvideo.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATSDK;

import java.util.Map;

public class ATRewardVideoAd {
    private final String placementId;
    private ATAppDownloadListener downloadListener;
    private Map<String, Object> localExtra;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdDownloadListener(ATAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = extra;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = ATSDK.isInited();
            ATSDK.log("load " + placementId + " " + localExtra + (ready ? ": ready" : ": SDK not initialised"));
        });
    }
}
