// Stand-in for the TopOn ad SDK's rewarded-video event listener (com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener), not the vendor's code.
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;

public abstract class ATRewardVideoAutoEventListener {
    public abstract void onRewardedVideoAdPlayStart(ATAdInfo info);

    public abstract void onRewardedVideoAdPlayEnd(ATAdInfo info);

    public abstract void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo info);

    public abstract void onRewardedVideoAdClosed(ATAdInfo info);

    public abstract void onRewardedVideoAdPlayClicked(ATAdInfo info);

    public abstract void onReward(ATAdInfo info);

    public void onAgainReward(ATAdInfo info) {
    }

    public void onDeeplinkCallback(ATAdInfo info, boolean isSuccess) {
    }

    public void onDownloadConfirm(Context context, ATAdInfo info, ATNetworkConfirmInfo confirmInfo) {
    }

    public void onRewardedVideoAdAgainPlayStart(ATAdInfo info) {
    }

    public void onRewardedVideoAdAgainPlayEnd(ATAdInfo info) {
    }

    public void onRewardedVideoAdAgainPlayFailed(AdError error, ATAdInfo info) {
    }

    public void onRewardedVideoAdAgainPlayClicked(ATAdInfo info) {
    }
}
