/*
 * Checks that after privacy consent, an fnSDKLogin request to FNOnLoginPlugin makes the app ask
 * the game server's /app/video_ad_conf for a rewarded_video placement. The loaded ad then reaches
 * script as a JAVA_SDK_TOP_ON_AD_RESULT event with cbType onLoad.
 */
package com.fensatec.libtopon;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RewardVideoLoadTest {
    @Test
    public void aRoleLoginAfterConsentFetchesThePlacementAndTheLoadedAdReachesScript() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("{\"type\":\"async_request\",\"request_id\":3,\"destination\":\"FNOnLoginPlugin\",\"data\":{\"method\":\"fnSDKOnLogin\",\"level\":3}}", "script <- ");

        assertEquals("rewarded_video", GameServer.get().last("/app/video_ad_conf").params.get("ad_type"));
        // Each script entry is an array whose first element holds the message; the last entry is
        // taken to be the ad result.
        JSONObject event = new JSONObject(device.script.get(device.script.size() - 1)[0]);
        assertEquals("JAVA_SDK_TOP_ON_AD_RESULT", event.getString("event"));
        assertEquals("onLoad", event.getString("cbType"));
    }
}
