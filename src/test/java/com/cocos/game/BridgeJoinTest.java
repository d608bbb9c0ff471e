/*
 * Launches the app through the host's Device and accepts the privacy dialog, which must leave
 * AppActivity in front. A named script call must then reach the game server, and a JSON framework
 * message must be answered.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Once the game activity has set its bridge, both kinds of script message still work. */
@RunWith(AppRunner.class)
public class BridgeJoinTest {
    @Test
    public void namedCallsAndFrameworkMessagesBothWorkInTheRunningGame() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        assertTrue(device.front() instanceof AppActivity);

        device.line("EventReport {\"step\":3}");
        assertEquals("3", GameServer.get().last("/stats_sdk_new").params.get("sub_type"));

        device.line("{\"type\":\"async_request\",\"request_id\":7,\"destination\":\"FNNativeUtils\",\"data\":{\"method\":\"getApplicationVersionName\"}}");
        // The answer is the first element of the last message sent to the script, and its
        // request_id must echo the 7 that was sent.
        JSONObject answer = new JSONObject(device.script.get(device.script.size() - 1)[0]);
        assertEquals(7, answer.getLong("request_id"));
        assertEquals("1.0.0", answer.getString("ret"));
    }
}
