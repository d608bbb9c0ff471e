/*
 * Checks that when the reward-video load set off by a role login comes back with no fill, a later
 * direct FNSdk.onLoadAd call loads the ad again and it becomes ready.
 */
package com.fensatec.libtopon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.fensatec.FNSdk;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RewardVideoLoadOnDemandTest {
    @Test
    public void theGameLoadsTheAdAgainAfterALoadFoundNone() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        // This is set before the login so that the login's own load is the one that finds no fill.
        ATRewardVideoAd.noFillNextLoad = true;
        device.line("LoginReport {\"zoneId\":1,\"roleId\":\"7\",\"level\":3,\"name\":\"hero\"}");
        // Waits until the flag is false again, so the not-ready assertion runs after the empty
        // load and not before it.
        device.await(() -> !ATRewardVideoAd.noFillNextLoad);
        assertFalse(FNTORewardVideoAd.getInstance().mRewardVideoAd.isAdReady());

        FNSdk.onLoadAd();
        // Runs the queued work so the new load has finished before readiness is checked.
        device.idle();
        assertTrue(FNTORewardVideoAd.getInstance().mRewardVideoAd.isAdReady());
    }
}
