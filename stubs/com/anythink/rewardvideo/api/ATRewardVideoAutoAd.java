// Stand-in for the TopOn ad SDK's auto-loading rewarded video (com.anythink.rewardvideo.api.ATRewardVideoAutoAd),
// not the vendor's code. A placement loads once it is added, and again after each show, answering the load
// listener on the main looper. show() plays the loaded ad as the SDK reports it: play start, reward (with
// this stand-in's ecpm and currency), play end, closed.
// Test hook: setting closeNextShowEarly makes the next shown ad close before its end (no reward, no play end),
// as a viewer skipping it would.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ATRewardVideoAutoAd {
    /** What every ad of this stand-in pays, per thousand shows. */
    static final double ECPM = 20.0;
    static final String CURRENCY = "CNY";

    public static boolean closeNextShowEarly;

    private static ATRewardVideoAutoLoadListener loadListener;
    private static final Set<String> loaded = new HashSet<>();
    private static final Map<String, Map<String, Object>> localExtras = new HashMap<>();

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        loadListener = listener;
        if (placementIds != null) {
            addPlacementId(placementIds);
        }
    }

    public static void addPlacementId(String... placementIds) {
        for (String placementId : placementIds) {
            load(placementId);
        }
    }

    public static void setLocalExtra(String placementId, Map<String, Object> localExtra) {
        localExtras.put(placementId, localExtra);
    }

    public static void show(Activity activity, String placementId, ATRewardVideoAutoEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ATAdInfo info = new ATAdInfo(placementId, ECPM, CURRENCY, localExtras.get(placementId));
            if (!loaded.remove(placementId)) {
                listener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad loaded for " + placementId), info);
                return;
            }
            boolean early = closeNextShowEarly;
            closeNextShowEarly = false;
            listener.onRewardedVideoAdPlayStart(info);
            if (!early) {
                listener.onReward(info);
                listener.onRewardedVideoAdPlayEnd(info);
            }
            listener.onRewardedVideoAdClosed(info);
            load(placementId);
        });
    }

    private static void load(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ATSDK.isInited()) {
                if (loadListener != null) {
                    loadListener.onRewardVideoAutoLoadFail(placementId, new AdError("2002", "SDK not initialised"));
                }
                return;
            }
            loaded.add(placementId);
            if (loadListener != null) {
                loadListener.onRewardVideoAutoLoaded(placementId);
            }
        });
    }
}
