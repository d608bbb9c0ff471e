/*
 * Sends one activity report from the game script after consent. The server must receive each
 * capitalised key under a lower-case name, such as ActivityId as activity_id, with the number 2
 * arriving as the text "2".
 */
package com.dalvovan.sdk;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;

import host.AppRunner;
import host.Device;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ActivityReportTest {
    @Test
    public void activityBehaviourReachesTheServer() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        device.line("ActivityReport {\"Scene\":\"event\",\"ActivityId\":\"a7\",\"Action\":\"join\",\"Progress\":2}");
        Map<String, String> report = GameServer.get().last("/stats/report/game_activity").params;
        assertEquals("event", report.get("scene"));
        assertEquals("a7", report.get("activity_id"));
        assertEquals("join", report.get("action"));
        assertEquals("2", report.get("progress"));
    }
}
