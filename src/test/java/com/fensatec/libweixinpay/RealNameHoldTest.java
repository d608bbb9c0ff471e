/*
 * With the server requiring real-name, a phone login with the SMS code succeeds at /app/login, yet
 * script hears nothing until the real-name screens broadcast that they are done.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensatec.FNLifecycleBroadcast;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RealNameHoldTest {
    @Test
    public void phoneLoginWaitsForTheRealNameScreens() throws Exception {
        GameServer.get().needRealName = true;
        Device device = Play.chooser();
        device.line("click tel");
        device.line("type fn_login_tel_phone 13700137000");
        device.line("click fn_login_tel_get_code_txt", "server /app/vcode");
        device.line("type fn_login_tel_verification_code " + GameServer.get().sms.get("13700137000"));
        device.line("click tel_login_txt", "finished com.fensatec.libweixinpay.FNTelLoginActivity");
        assertTrue(GameServer.get().last("/app/login").reply.contains("\"ret\":0"));
        // Null means no onLoginCallback message was sent at all, not a failed one.
        assertNull(Play.script(device, "onLoginCallback"));

        // what the real-name confirmation screen does when it is done
        FNLifecycleBroadcast.getInstance().onFcmFinished();
        // The callback is posted rather than sent at once, so the looper must run before script
        // sees result 0.
        device.idle();
        assertEquals(0, Play.script(device, "onLoginCallback").getInt("result"));
    }
}
