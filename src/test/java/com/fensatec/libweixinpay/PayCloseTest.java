/*
 * Checks that each of three ways out of the pay chooser (the close icon, back and the cancel
 * button) gives onPayCallback -2 and returns to the game, and that the next pay still opens the
 * chooser.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PayCloseTest {
    @Test
    public void eachWayOutOfTheChooserCancelsAndTheNextPayIsTaken() throws Exception {
        Device device = Play.loggedIn();
        for (String close : new String[]{"click zhifu_close", "back", "click fn_pay_cancel"}) {
            device.line(WeChatPayTest.PAY);
            assertTrue(device.front() instanceof FNPayActivity);
            device.line(close);
            assertEquals(-2, Play.script(device, "onPayCallback").getInt("result"));
            assertTrue(device.front() instanceof AppActivity);
        }
        // Exactly three callbacks means one per close, with none sent twice.
        assertEquals(3, device.script.stream().filter(message -> message[0].equals("onPayCallback")).count());
    }
}
