/*
 * Checks the phone login's input rules. A ten-digit number is refused with a format toast and no
 * SMS request. A five-digit code is refused before any login request. A wrong six-digit code
 * reaches /app/login but fails with a toast, sends no onLoginCallback and leaves the login button
 * clickable on the phone screen.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PhoneLoginRulesTest {
    @Test
    public void malformedNumberShortCodeAndWrongCodeAreRefused() throws Exception {
        Device device = Play.chooser();
        device.line("click tel");
        // Ten digits, one short of the eleven in the number used later.
        device.line("type fn_login_tel_phone 1380013800");
        device.line("click fn_login_tel_get_code_txt");
        assertTrue(device.out.contains("toast 手机号格式不正确"));
        assertNull(GameServer.get().last("/app/vcode"));

        device.line("type fn_login_tel_phone 13800138000");
        device.line("click fn_login_tel_get_code_txt", "server /app/vcode");
        // Five digits, one short of the six the code must have.
        device.line("type fn_login_tel_verification_code 12345");
        device.line("click tel_login_txt");
        assertTrue(device.out.contains("toast 请输入6位验证码"));
        assertNull(GameServer.get().last("/app/login"));

        // Picks a code that differs from the one the server sent: 000000, or 111111 if 000000 was
        // the code issued.
        String wrong = GameServer.get().sms.get("13800138000").equals("000000") ? "111111" : "000000";
        device.line("type fn_login_tel_verification_code " + wrong);
        device.line("click tel_login_txt", "toast 登录失败，请重试");
        assertEquals(wrong, GameServer.get().last("/app/login").params.get("code"));
        assertNull(Play.script(device, "onLoginCallback"));
        assertTrue(device.view("tel_login_txt").isClickable());
        assertTrue(device.front() instanceof FNTelLoginActivity);
    }
}
