/*
 * Checks that when the server bans the order, the WeChat pay's /wxpay/v2/app_order reply carries
 * ret -100. onPayCallback then reports -1 and the ban screen comes up, and closing that screen
 * returns to the pay chooser.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PayBanTest {
    @Test
    public void aBannedOrderShowsTheBanScreenAndFailsThePay() throws Exception {
        // This is set before the login and the pay, so the order request meets the ban.
        GameServer.get().payBan = true;
        Device device = Play.loggedIn();
        device.line(WeChatPayTest.PAY);
        device.line("click fn_pay_wechat", "script <- onPayCallback");
        device.idle();
        assertTrue(GameServer.get().last("/wxpay/v2/app_order").reply.contains("\"ret\":-100"));
        assertEquals(-1, Play.script(device, "onPayCallback").getInt("result"));
        assertTrue(device.front() instanceof FNPayBanActivity);

        device.line("click fn_pay_ban_close");
        assertTrue(device.front() instanceof FNPayActivity);
    }
}
