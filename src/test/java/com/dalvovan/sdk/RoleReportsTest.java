/*
 * Sends three role messages in order (login, create role, select server) and checks both the
 * server request and the plugin broadcast for each.
 */
package com.dalvovan.sdk;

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
public class RoleReportsTest {
    @Test
    public void loginCreateRoleAndSelectServerReachTheServerAndThePlugins() {
        Broadcasts plugin = new Broadcasts();
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        // A login goes to the stats path as an openId report, with zoneId and roleId sent as
        // zone_id and srole_id.
        device.line("LoginReport {\"zoneId\":3,\"roleId\":\"77\",\"level\":12,\"name\":\"Hero\",\"uid\":\"u1\",\"isGs\":false}");
        Map<String, String> login = GameServer.get().last("/stats_sdk_new").params;
        assertEquals("openId", login.get("report_type"));
        assertEquals("3", login.get("zone_id"));
        assertEquals("77", login.get("srole_id"));
        // The plugin hears level, zone and role in that order: 12, 3, 77.
        assertTrue(plugin.heard.toString(), plugin.heard.contains("onPlayerLogin 12 3 77"));

        device.line("CreateRoleReport {\"zoneId\":3,\"roleId\":\"78\",\"level\":1,\"name\":\"Mage\"}");
        // Create role and select server both post to game_activity; they are told apart by
        // activity_id.
        assertEquals("create_role", GameServer.get().last("/stats/report/game_activity").params.get("activity_id"));
        // The create-role broadcast orders role, zone and name, which differs from the login
        // order.
        assertTrue(plugin.heard.contains("onCreateRole 78 3 Mage"));

        device.line("SelectServerReport {\"zoneId\":5,\"roleId\":\"78\"}");
        assertEquals("selServer", GameServer.get().last("/stats/report/game_activity").params.get("activity_id"));
        assertTrue(plugin.heard.contains("onSelServer 5"));
    }
}
