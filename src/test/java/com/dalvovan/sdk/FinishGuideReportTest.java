/*
 * Checks that a single guide-finish message from the script does two things: it posts a
 * guide_finish action to the server's game_activity path, and it is broadcast to listening plugins
 * as onGuideFinish. The message itself carries only an empty JSON object.
 */
package com.dalvovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import host.AppRunner;
import host.Broadcasts;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FinishGuideReportTest {
    @Test
    public void guideFinishReachesTheServerAndThePlugins() {
        Broadcasts plugin = new Broadcasts();
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        device.line("FinishGuideReport {}");
        assertEquals("guide_finish", GameServer.get().last("/stats/report/game_activity").params.get("action"));
        assertTrue(plugin.heard.contains("onGuideFinish"));
    }
}
