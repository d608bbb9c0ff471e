// Stand-in for the TopOn ad SDK's rewarded video (com.anythink.rewardvideo.api.ATRewardVideoAd), not the vendor's code.
// load() makes the ad ready on the main looper once the SDK is initialised. This stand-in serves no
// app-download ads, so the download listener is only kept.
// Test hook: setting noFillNextLoad makes the next load find no ad, as when no ad network has one to fill.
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

    public static boolean noFillNextLoad;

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
        boolean fill = !noFillNextLoad;
        noFillNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = fill && ATSDK.isInited();
            ATSDK.log("load " + placementId + " " + localExtra + (ready ? ": ready" : fill ? ": SDK not initialised" : ": no fill"));
        });
    }
}
