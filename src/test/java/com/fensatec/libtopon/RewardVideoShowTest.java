/*
 * Shows the reward video twice from script and collects the onClose callbacks sent to script. The
 * first show is watched through and carries isEnd true. The second comes after closeNextShowEarly
 * is set and carries isEnd false.
 */
package com.fensatec.libtopon;

import static org.junit.Assert.assertEquals;

import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;

import host.AppRunner;
import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RewardVideoShowTest {
    /**
     * This script request asks FNTopOnPlugin to show the ad, and both shows reuse it.
     */
    static final String SHOW = "{\"type\":\"async_request\",\"request_id\":4,\"destination\":\"FNTopOnPlugin\",\"data\":{\"method\":\"fnSDKShowAD\"}}";

    @Test
    public void aShownAdClosesWithIsEndTrueAndALaterAdClosedEarlyWithIsEndFalse() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("{\"type\":\"async_request\",\"request_id\":3,\"destination\":\"FNOnLoginPlugin\",\"data\":{\"method\":\"fnSDKOnLogin\"}}", "script <- ");

        device.line(SHOW);
        // The flag is set only between the two shows, so it affects only the second one.
        ATRewardVideoAutoAd.closeNextShowEarly = true;
        device.line(SHOW);

        // Collects isEnd from every onClose message in the order script received them; optString
        // gives an empty string for messages without cbType, so those are skipped.
        List<Boolean> closes = new ArrayList<>();
        for (String[] message : device.script) {
            JSONObject event = new JSONObject(message[0]);
            if ("onClose".equals(event.optString("cbType"))) {
                closes.add(event.getBoolean("isEnd"));
            }
        }
        assertEquals(List.of(true, false), closes);
    }
}
