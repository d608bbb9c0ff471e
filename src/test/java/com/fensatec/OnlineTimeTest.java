/*
 * Waits three minutes of device time after consent. It checks that a duration report reached both
 * the server and the plugins carrying the same number of seconds.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import host.AppRunner;
import host.Broadcasts;
import host.Device;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class OnlineTimeTest {
    @Test
    public void onlineTimeIsReportedEveryThreeMinutes() {
        Broadcasts plugin = new Broadcasts();
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        device.line("wait 180");
        Map<String, String> report = GameServer.get().last("/stats_sdk_new").params;
        assertEquals("duration", report.get("report_type"));
        long seconds = Long.parseLong(report.get("value"));
        // One second either side allows for when the timer started, so any value from 179 to 181
        // passes.
        assertTrue("online " + seconds, seconds >= 179 && seconds <= 181);
        assertTrue(plugin.heard.contains("onReportOnlineTime " + seconds));
    }
}
