/*
 * Wraps the TopOn rewarded video SDK for the game and forwards its events to the notifier from
 * FNNotifierMgr.getTopOnNoti(). init stores the user id and data in static fields, then asks
 * FNMissions for the "rewarded_video" placements. The response handler picks one placement,
 * registers it for auto loading and builds a manual ATRewardVideoAd for the same id. loadAd loads
 * that manual ad, while showAd plays through the auto-load API using autoEventListener. Both do
 * nothing until the placement response has arrived.
 */
package com.fensatec.libtopon;

import android.content.Context;
import android.util.Log;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNReplaceResult;
import com.fensatec.notifier.FNNotifierMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNTORewardVideoAd {
    private static String Tag = FNTORewardVideoAd.class.getSimpleName();
    /**
     * Created lazily by getInstance and shared by every caller, including FNTopOn.
     */
    private static FNTORewardVideoAd smInstance;

    /**
     * Static so that the static initPlacementIdLocalExtra, called from the static
     * autoLoadListener, can read the values that init stored.
     */
    private static String userId;
    private static String userData;

    /**
     * Stays null until the placement response arrives, so loadAd is a no-op before then.
     */
    ATRewardVideoAd mRewardVideoAd;
    /**
     * Key of mPlacementIdMap chosen in init; showAd maps it back to the placement id to show.
     */
    private String mCurrentNetworkName;
    private Map<String, String> mPlacementIdMap;
    /**
     * Marks the placement ids that init turned on for auto loading, keyed by placement id.
     */
    private Map<String, Boolean> mAutoLoadPlacementIdMap = new HashMap<>();
    /**
     * Set to false when playback starts and to true when it ends, then passed to onAdClosed so the
     * notifier can tell a finished view from one closed early.
     */
    private boolean isAdEnd = false;

    /**
     * Fast path returns the existing instance; otherwise it locks on FNContext.class, the same
     * lock FNTopOn.getInstance uses, and creates the object only if it is still missing.
     */
    public static FNTORewardVideoAd getInstance()
    {
        if (smInstance != null) {
            return smInstance;
        }
        synchronized (FNContext.class) {
            if (smInstance == null) {
                smInstance = new FNTORewardVideoAd();
            }
        }

        return smInstance;
    }


    /**
     * Stores the user values before requesting placements, so any load started by the response
     * already carries them.
     */
    public void init(String uid, String udata) {
        FNTORewardVideoAd.userId = uid;
        FNTORewardVideoAd.userData = udata;

        Log.d(Tag, "onRewardedVideoAdInit:\n" + "start");
        FNMissions.getPlacementIdMission("rewarded_video", new FNReplaceResult() {
            @Override
            public void onResponse(Map<String, String> responseMap) {
                mPlacementIdMap = responseMap;
                List<String> placementNameList = new ArrayList<>(mPlacementIdMap.keySet());
                // An empty response leaves mRewardVideoAd null and mCurrentNetworkName unset, so
                // later loadAd and showAd calls return early.
                if (placementNameList.size() == 0) {
                    return;
                }
                // Takes whichever key the map iterates first: for a response {x: "id1"}, x becomes
                // the current network and "id1" the placement.
                mCurrentNetworkName = placementNameList.get(0);
                Log.d(Tag, "mCurrentNetworkName:" + mCurrentNetworkName);
                String placementId = mPlacementIdMap.get(mCurrentNetworkName);

                // The auto-ad API is initialised with no placements and the load listener, and the
                // placement is added just after.
                ATRewardVideoAutoAd.init(FNContext.getInstance().getGameActivity(), null, autoLoadListener);

                //Turn on placement id auto load function.
                mAutoLoadPlacementIdMap.put(mPlacementIdMap.get(mCurrentNetworkName), true);
                // Registering the placement starts auto loading; each completed load then comes
                // back through autoLoadListener.
                ATRewardVideoAutoAd.addPlacementId(mPlacementIdMap.get(mCurrentNetworkName));

                // A second, manual ad object for the same placement id, with the download listener
                // attached.
                mRewardVideoAd = new ATRewardVideoAd(FNContext.getInstance().getGameActivity(), placementId);
                mRewardVideoAd.setAdDownloadListener(downloadListener);

                loadAd();
            }
        });
    }

    public void loadAd()
    {
        // Returns while init has not yet built the ad, and also when an ad is already ready, so a
        // cached ad is not loaded again.
        if (mRewardVideoAd == null || mRewardVideoAd.isAdReady()) {
            return;
        }

        // The user id and custom data are attached again on every load, using whatever init last
        // stored.
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("user_id", FNTORewardVideoAd.userId);
        localMap.put("user_custom_data", FNTORewardVideoAd.userData);
        mRewardVideoAd.setLocalExtra(localMap);
        mRewardVideoAd.load();
    }

    public void showAd()
    {
        // Returns until the placement response has been received and a placement id exists for the
        // current network.
        if (mPlacementIdMap == null || mPlacementIdMap.get(mCurrentNetworkName) == null) {
            return;
        }

        // Shows through the auto-load API rather than mRewardVideoAd, so the manual ad loaded by
        // loadAd is not the one played here.
        ATRewardVideoAutoAd.show(FNContext.getInstance().getGameActivity(), mPlacementIdMap.get(mCurrentNetworkName), autoEventListener);

    }

    /**
     * Shared by all instances; it checks that a notifier exists before forwarding load results.
     */
    public static ATRewardVideoAutoLoadListener autoLoadListener = new ATRewardVideoAutoLoadListener() {
        @Override
        public void onRewardVideoAutoLoaded(String placementId) {
            // Sets the user extras on the newly loaded placement before reporting it as loaded.
            initPlacementIdLocalExtra(placementId);
            Log.d(Tag, "PlacementId:" + placementId + ": onRewardVideoAutoLoaded");

            if (FNNotifierMgr.getTopOnNoti() != null) {
                FNNotifierMgr.getTopOnNoti().onLoaded();
            }
        }

        @Override
        public void onRewardVideoAutoLoadFail(String placementId, AdError errorInfo) {
            Log.d(Tag, "PlacementId:" + placementId + ": onRewardVideoAutoLoadFail:\n" + errorInfo.getFullErrorInfo());

            if (FNNotifierMgr.getTopOnNoti() != null) {
                FNNotifierMgr.getTopOnNoti().onLoadFail();
            }
        }
    };

    /*****************Ad Event Listener ****************************/
    ATRewardVideoAutoEventListener autoEventListener = new ATRewardVideoAutoEventListener() {
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdPlayStart:\n" + entity.toString());
            isAdEnd = false;

            FNNotifierMgr.getTopOnNoti().onPlayStart();
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdPlayEnd:\n" + entity.toString());

            FNNotifierMgr.getTopOnNoti().onPlayEnd();

            isAdEnd = true;
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError errorInfo, ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdPlayFailed:\n" + entity.toString());

            FNNotifierMgr.getTopOnNoti().onPlayFailed();
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdClosed:\n" + entity.toString());

            // Example: close after start but before end sends false; close after end sends true.
            FNNotifierMgr.getTopOnNoti().onAdClosed(isAdEnd);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdPlayClicked:\n" + entity.toString());

            FNNotifierMgr.getTopOnNoti().onAdPlayClicked();
        }

        @Override
        public void onReward(ATAdInfo entity) {
            Log.e(Tag, "onReward:\n" + entity.toString());

            // Passes the reward's eCPM and currency from the ad info on to the notifier.
            FNNotifierMgr.getTopOnNoti().onReward(entity.getEcpm(), entity.getCurrency());
        }


        // Replay callbacks only log and do not reach the notifier.
        @Override
        public void onAgainReward(ATAdInfo entity) {
            Log.d(Tag, "onAgainReward:\n" + entity.toString());
        }

        @Override
        public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
            Log.d(Tag, "onDeeplinkCallback:\n" + entity.toString()+ "| isSuccess:" + isSuccess);
        }

        @Override
        public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {
            Log.d(Tag, "onDownloadConfirm:\n" + entity.toString());
        }

        @Override
        public void onRewardedVideoAdAgainPlayStart(ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdAgainPlayStart:\n" + entity.toString());
        }

        @Override
        public void onRewardedVideoAdAgainPlayEnd(ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdAgainPlayEnd:\n" + entity.toString());
        }

        @Override
        public void onRewardedVideoAdAgainPlayFailed(AdError errorInfo, ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdAgainPlayFailed:\n" + entity.toString() + "｜error：" + errorInfo.getFullErrorInfo());
        }

        @Override
        public void onRewardedVideoAdAgainPlayClicked(ATAdInfo entity) {
            Log.d(Tag, "onRewardedVideoAdAgainPlayClicked:\n" + entity.toString());
        }
    };
    /*****************Ad Event Listener End ****************************/

    /*****************Ad Download Listener ****************************/

    public static ATAppDownloadListener downloadListener = new ATAppDownloadListener() {
        @Override
        public void onDownloadStart(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(Tag, "ATAdInfo:" + entity.toString() + "\nonDownloadStart: totalBytes: " + totalBytes
                + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
        }

        @Override
        public void onDownloadUpdate(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(Tag, "ATAdInfo:" + entity.toString() + "\nonDownloadUpdate: totalBytes: " + totalBytes
                + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
        }

        @Override
        public void onDownloadPause(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(Tag, "ATAdInfo:" + entity.toString() + "\nonDownloadPause: totalBytes: " + totalBytes
                + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
        }

        @Override
        public void onDownloadFinish(ATAdInfo entity, long totalBytes, String fileName, String appName) {
            Log.d(Tag, "ATAdInfo:" + entity.toString() + "\nonDownloadFinish: totalBytes: " + totalBytes
                + "\nfileName:" + fileName + "\nappName:" + appName);
        }

        @Override
        public void onDownloadFail(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(Tag, "ATAdInfo:" + entity.toString() + "\nonDownloadFail: totalBytes: " + totalBytes
                + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
        }

        @Override
        public void onInstalled(ATAdInfo entity, String fileName, String appName) {
            Log.d(Tag, "ATAdInfo:" + entity.toString() + "\nonInstalled:" +
                "\nfileName:" + fileName + "\nappName:" + appName);

            // Reports the installed file and app name to the notifier without checking that one
            // exists.
            FNNotifierMgr.getTopOnNoti().onInstalled(fileName, appName);
        }
    };
    /*****************Ad Download Listener End****************************/

    public static void initPlacementIdLocalExtra(String placementId) {

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("user_id", userId);
        localMap.put("user_custom_data", userData);

        Log.d(Tag, "Set PlacementId:" + placementId  + ": UserId:" + userId + "| userdata:" + userData);
        ATRewardVideoAutoAd.setLocalExtra(placementId, localMap);
    }

}
