/*
 * Drives the SDK directly from Java after consent. It then compares the ordered plugin broadcasts,
 * and the set of stats reports, with what each call produces.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import gameserver.GameServer;

import host.AppRunner;
import host.Broadcasts;
import host.Device;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The game events and ad-video reports a game's own Java code calls on the SDK. */
@RunWith(AppRunner.class)
public class GameEventsTest {
    @Test
    public void gameEventsReachThePluginsAndTheServer() {
        Broadcasts plugin = new Broadcasts();
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        FNContext sdk = FNContext.getInstance();

        sdk.onLoadingComplete();
        sdk.onPlayerRegister("guest", "u1");
        // The role has zone 2, role id 31 and level 7, which the plugin hears in the order level,
        // zone, role.
        sdk.onLogin(new FNRoleinfo(2, "31", 7, "Hero", false, "u1", "", 0L));
        sdk.onPlayerLevelUp(8);
        sdk.onPlayerLogout();
        sdk.getAnalysis().onADVideoButtonShow("shop");
        sdk.getAnalysis().onADVideoPlayStart("shop", "ad9");
        sdk.getAnalysis().onADVideoPlayComplete("shop", "ad9");
        // A single idle after all the calls lets the queued reports and broadcasts go out before
        // the checks.
        device.idle();

        // Account broadcasts from the launch are filtered out, leaving the five game events in
        // call order.
        assertEquals(List.of("onLoadingComplete", "onPlayerRegister guest", "onPlayerLogin 7 2 31", "onPlayerLevelUp 8", "onPlayerLogout"),
                plugin.heard.stream().filter(event -> !event.startsWith("onAccount")).collect(Collectors.toList()));
        // The level-up to 8 updates the role stored by the login.
        assertEquals(8, FNUserinfo.getRoleinfo().Level);
        List<String> reports = GameServer.get().requests.stream().filter(r -> r.path.equals("/stats_sdk_new"))
                .map(r -> r.params.get("report_type") + ":" + r.params.get("type") + ":" + r.params.get("sub_type"))
                .collect(Collectors.toList());
        // Each report is keyed as report_type:type:sub_type, and only presence is checked, not
        // order. The last report is the ad completion, whose extra field holds the ad id.
        assertTrue(reports.toString(), reports.containsAll(List.of("loadtime:15:1", "openId:1:3", "normal:16:1",
                "normal:5:6", "normal:2:4", "normal:2:6")));
        assertEquals("ad9", GameServer.get().last("/stats_sdk_new").params.get("extra"));
    }
}
