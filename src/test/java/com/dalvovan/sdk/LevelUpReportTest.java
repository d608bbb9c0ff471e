/*
 * Checks that one level-up message reaches three places: a server report of type 16 whose extra
 * field holds the new level, a plugin broadcast, and the stored role's level.
 */
package com.dalvovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensatec.user.FNUserinfo;

import gameserver.GameServer;

import host.AppRunner;
import host.Broadcasts;
import host.Device;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class LevelUpReportTest {
    @Test
    public void levelReachesTheServerThePluginsAndTheRole() {
        Broadcasts plugin = new Broadcasts();
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        // A login report first sets up a role at level 4, so reading level 5 afterwards shows the
        // stored role was updated by the level-up.
        device.line("LoginReport {\"zoneId\":1,\"roleId\":\"9\",\"level\":4}");

        device.line("LevelUpReport {\"level\":5}");
        Map<String, String> report = GameServer.get().last("/stats_sdk_new").params;
        assertEquals("16", report.get("type"));
        assertEquals("5", report.get("extra"));
        assertTrue(plugin.heard.contains("onPlayerLevelUp 5"));
        assertEquals(5, FNUserinfo.getRoleinfo().Level);
    }
}
