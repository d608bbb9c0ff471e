/*
 * Checks that choosing guest on the chooser opened by Play.chooser logs in through /app/login with
 * login_type 1. Script's onLoginCallback then reports result 0, the server's fn_uid and token, and
 * loginType 1, and the game screen comes to the front.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class GuestLoginTest {
    @Test
    public void scriptLoginOpensTheChooserAndGuestLogsInWithTheServersUser() throws Exception {
        Device device = Play.chooser();
        assertTrue(device.front() instanceof FNLoginActivity);

        // The step is expected to end with the onLoginCallback message to script, so the login
        // reply can be read next.
        device.line("click guest", "script <- onLoginCallback");
        GameServer.Request login = GameServer.get().last("/app/login");
        assertEquals("1", login.params.get("login_type"));
        JSONObject user = new JSONObject(login.reply).getJSONObject("data");
        JSONObject result = Play.script(device, "onLoginCallback");
        assertEquals(0, result.getInt("result"));
        assertEquals(user.getString("fn_uid"), result.getString("uid"));
        assertEquals(user.getString("token"), result.getString("token"));
        assertEquals(1, result.getInt("loginType"));
        assertTrue(device.front() instanceof AppActivity);
    }
}
