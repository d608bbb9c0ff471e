/*
 * Launches the app without consenting and checks what the account query alone sets up: the user's
 * device id, token and new-device flag, the game settings, and a plugin broadcast. It also checks
 * that a step-0 event report follows.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensatec.conf.GameConf;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.Minor;

import gameserver.GameServer;

import host.AppRunner;
import host.Broadcasts;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AppStartTest {
    @Test
    public void accountQueryFillsTheUserAndGameConfAndTellsThePlugins() throws Exception {
        Broadcasts plugin = new Broadcasts();
        new Device().launch();

        // Expected values come from the reply the test server actually sent, so these checks hold
        // whatever that reply contains.
        JSONObject data = new JSONObject(GameServer.get().last("/app/account").reply).getJSONObject("data");
        assertEquals(data.getString("fn_device_id"), FNUserinfo.getInstance().FnDeviceId);
        assertEquals(data.getString("account_token"), FNUserinfo.getInstance().Token);
        assertTrue(FNUserinfo.getInstance().IsNewDevice);
        assertEquals(data.getString("qq_group_url"), GameConf.qqGroupUrl);
        assertEquals(data.getBoolean("app_forum_switch"), GameConf.openForum);
        // The minor level is compared to a fixed constant rather than read from the reply.
        assertEquals(Minor.ADULT, GameConf.minorLevel);
        assertTrue(plugin.heard.contains("onAccountRequestFinished"));
        // The event report of step 0 follows the account reply.
        assertEquals("0", GameServer.get().last("/stats_sdk_new").params.get("sub_type"));
    }
}
