/*
 * Drives QQ sign-in from the login chooser through three answers: a cancelled result, a reply
 * without pf and pfkey, and a full sign-in. Each step checks what script heard in onLoginCallback
 * and, on success, what the game server's /app/login request carried. Play.script returns the
 * latest message of a name, so each assertion reads only the step just played.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cocos.game.AppActivity;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(AppRunner.class)
public class QQLoginTest {
    @Test
    public void backingOutOfQQCancelsAndSigningInLogsIn() throws Exception {
        Device device = Play.chooser();
        // the player leaves QQ's sign-in screen with Back: Android hands the chooser a cancelled result
        ReflectionHelpers.callInstanceMethod(device.front(), "onActivityResult", ClassParameter.from(int.class, 11101),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
        // A cancel gives -2, while the failed reply below gives -1, so the two outcomes stay
        // distinguishable.
        assertEquals(-2, Play.script(device, "onLoginCallback").getInt("result"));
        // QQ answers without pf and pfkey: the login fails
        ReflectionHelpers.callInstanceMethod(device.front(), "onActivityResult", ClassParameter.from(int.class, 11101),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("key_response",
                        "{\"ret\":0,\"openid\":\"A1\",\"access_token\":\"B2\",\"pay_token\":\"C3\",\"expires_in\":7776000}")));
        assertEquals(-1, Play.script(device, "onLoginCallback").getInt("result"));

        // The awaited prefix includes result 0, so the two earlier failure callbacks cannot end
        // the wait; only a new successful one does.
        device.line("click qq", "script <- onLoginCallback {\"result\":0");
        GameServer.Request login = GameServer.get().last("/app/login");
        // QQ logs in as type "3", the same number script gets as loginType below.
        assertEquals("3", login.params.get("login_type"));
        JSONObject user = new JSONObject(login.reply).getJSONObject("data");
        // The openid sent as qq_openid comes back in the server reply's data, tying the reply to
        // this sign-in.
        assertEquals(login.params.get("qq_openid"), user.getString("openid"));
        JSONObject result = Play.script(device, "onLoginCallback");
        assertEquals(user.getString("fn_uid"), result.getString("uid"));
        assertEquals(3, result.getInt("loginType"));
        assertTrue(device.front() instanceof AppActivity);

        // QQ again in this run, its session still valid
        device.line("Login {}");
        // The chooser opens with its box unticked again, so it must be ticked before qq, as
        // Play.chooser does.
        device.line("click fn_login_agree");
        device.line("click qq", "script <- onLoginCallback {\"result\":0");
        assertTrue(device.front() instanceof AppActivity);
    }
}
