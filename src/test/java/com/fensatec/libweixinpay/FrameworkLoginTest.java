/*
 * Checks that an fnSDKLogin request to FNLoginPlugin from script opens the login chooser. After
 * agreeing and choosing guest, script gets a JAVA_SDK_LOGIN_RESULT event marked success. Its
 * openid and token are the fn_uid and token from the server's /app/login reply.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FrameworkLoginTest {
    @Test
    public void fnSDKLoginEndsInTheLoginResultEvent() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("{\"type\":\"async_request\",\"request_id\":2,\"destination\":\"FNLoginPlugin\",\"data\":{\"method\":\"fnSDKLogin\"}}");
        assertTrue(device.front() instanceof FNLoginActivity);
        // Agreeing comes first because without it the guest tap is refused with a toast, as
        // LoginChooserRulesTest shows.
        device.line("click fn_login_agree");
        device.line("click guest", "script <- {");

        // The last script message is the login event.
        JSONObject event = new JSONObject(device.script.get(device.script.size() - 1)[0]);
        assertEquals("JAVA_SDK_LOGIN_RESULT", event.getString("event"));
        assertTrue(event.getBoolean("success"));
        JSONObject user = new JSONObject(GameServer.get().last("/app/login").reply).getJSONObject("data");
        assertEquals(user.getString("fn_uid"), event.getString("openid"));
        assertEquals(user.getString("token"), event.getString("token"));
    }
}
