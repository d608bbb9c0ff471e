/*
 * Logs in by phone with an SMS code and then again with the stored phone token. The SMS request
 * goes to /app/vcode and starts a 60-second countdown on the get-code button. The server's code
 * logs in with loginType 4. A later Login then offers a quick-login screen showing the masked
 * number, which sends the tel and the first login's refresh_token to /app/login.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cocos.game.AppActivity;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PhoneLoginTest {
    @Test
    public void codeLoginThenALaterLoginWithTheStoredPhoneToken() throws Exception {
        Device device = Play.chooser();
        device.line("click tel");
        assertTrue(device.front() instanceof FNTelLoginActivity);
        device.line("type fn_login_tel_phone 13800138000");
        device.line("click fn_login_tel_get_code_txt", "server /app/vcode");
        assertEquals("13800138000", GameServer.get().last("/app/vcode").params.get("tel"));
        assertEquals("60s", ((TextView) device.view("fn_login_tel_get_code_txt")).getText().toString());
        // Three seconds of device time take the countdown from 60s to 57s, one step per second.
        device.line("wait 3");
        assertEquals("57s", ((TextView) device.view("fn_login_tel_get_code_txt")).getText().toString());

        // Types the code the server issued for this number.
        device.line("type fn_login_tel_verification_code " + GameServer.get().sms.get("13800138000"));
        device.line("click tel_login_txt", "script <- onLoginCallback");
        JSONObject user = new JSONObject(GameServer.get().last("/app/login").reply).getJSONObject("data");
        JSONObject result = Play.script(device, "onLoginCallback");
        assertEquals(0, result.getInt("result"));
        assertEquals(user.getString("fn_uid"), result.getString("uid"));
        assertEquals(4, result.getInt("loginType"));

        // The stored phone login makes tel lead to the quick-login screen instead of the code
        // screen.
        device.line("Login {}");
        device.line("click fn_login_agree");
        device.line("click tel");
        assertTrue(device.front() instanceof FNBindTelLoginDetailActivity);
        // The middle four digits are masked, so 13800138000 shows as 138****8000.
        assertEquals("138****8000", ((TextView) device.view("fn_bind_tel_login_detail_tel_number")).getText().toString());
        device.line("click fn_bind_tel_login_detail_login", "script <- onLoginCallback");
        GameServer.Request quick = GameServer.get().last("/app/login");
        assertEquals("13800138000", quick.params.get("tel"));
        // The refresh token from the first login's reply is sent in place of a code.
        assertEquals(user.getString("refresh_token"), quick.params.get("refresh_token"));
        result = Play.script(device, "onLoginCallback");
        assertEquals(0, result.getInt("result"));
        assertEquals(user.getString("fn_uid"), result.getString("uid"));
        assertTrue(device.front() instanceof AppActivity);
    }
}
