/*
 * Sends an instant push, then adds, updates and deletes one delayed push, checking the server
 * request after each step.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;

import host.AppRunner;
import host.Device;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PushTest {
    @Test
    public void pushesReachTheServer() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        FNPush.InstantPush(new JSONObject().put("template_id", "t1").put("title", "Hi"));
        // Idling lets the request go out before the server's last entry is read.
        device.idle();
        assertEquals("Hi", GameServer.get().last("/app/push/instant").params.get("title"));

        // Template t2 with extra 42 and delay 600 goes out with optype add. Its params object is
        // sent as JSON text.
        FNPush.DelayPush("t2", new JSONObject().put("gift", "g"), 42, 600);
        device.idle();
        Map<String, String> delay = GameServer.get().last("/app/push/delay").params;
        assertEquals("add", delay.get("optype"));
        assertEquals("42", delay.get("extra"));
        assertEquals("600", delay.get("delay"));
        assertEquals("g", new JSONObject(delay.get("params")).getString("gift"));

        // The same template and extra 42 identify the push for update and for delete; each call is
        // marked by its own optype.
        FNPush.UpdateDelayPush("t2", new JSONObject(), 42, 900);
        device.idle();
        assertEquals("update", GameServer.get().last("/app/push/delay").params.get("optype"));

        FNPush.DelDelayPush("t2", 42);
        device.idle();
        assertEquals("del", GameServer.get().last("/app/push/delay").params.get("optype"));
    }
}
