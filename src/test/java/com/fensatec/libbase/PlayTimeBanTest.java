/*
 * With a minor limited to 10 seconds of play, the game screen is still in front after 8 seconds
 * and the ban screen is in front after 11, with an addict action reported to the server.
 */
package com.fensatec.libbase;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PlayTimeBanTest {
    @Test
    public void aMinorWithAPlayTimeLimitGetsTheBanScreenWhenTheCountdownEnds() {
        GameServer.get().minorLevel = 2;
        GameServer.get().cutdown = 10;
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        // Waiting 8 and then 3 seconds brackets the 10-second limit on both sides.
        device.line("wait 8");
        assertEquals("com.cocos.game.AppActivity", device.front().getClass().getName());
        device.line("wait 3");
        assertEquals(FcmBanActivity.class, device.front().getClass());
        assertEquals("addict", GameServer.get().last("/stats/report/game_activity").params.get("action"));
    }
}
