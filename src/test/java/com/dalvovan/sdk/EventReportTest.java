/*
 * Sends a step event from the script after consent and checks its server form. It must be an
 * analytics report of type 10 whose sub_type carries the step, so step 3 arrives as "3".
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
public class EventReportTest {
    @Test
    public void stepReachesTheServer() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        device.line("EventReport {\"step\":3}");
        Map<String, String> report = GameServer.get().last("/stats_sdk_new").params;
        assertEquals("analytics", report.get("report_type"));
        assertEquals("10", report.get("type"));
        assertEquals("3", report.get("sub_type"));
    }
}
