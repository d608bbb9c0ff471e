// Stand-in for the TopOn ad SDK's auto-load listener (com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener), not the vendor's code.
package com.anythink.rewardvideo.api;

import com.anythink.core.api.AdError;

public interface ATRewardVideoAutoLoadListener {
    void onRewardVideoAutoLoaded(String placementId);

    void onRewardVideoAutoLoadFail(String placementId, AdError error);
}
