/*
 * With a login but no role report, the red-packet menu item opens the login-state summary instead
 * of the in-game screen. The raw async_request line plays the game's call to the login plugin, and
 * the red-packet item is then awaited. The summary shows empty and zero figures, and its close
 * button folds the menu back to the ball.
 */
package com.fensatec.libRedpacket;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static com.fensatec.libRedpacket.RedPacketPlay.switcherText;
import static com.fensatec.libRedpacket.RedPacketPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensatec.libweixinpay.Play;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RedPacketLoginStateTest {
    @Test
    public void withNoRoleTheMenuItemOpensTheSummaryAndClosingItFoldsTheMenu() {
        Device device = Play.loggedIn();
        device.line("{\"type\":\"async_request\",\"request_id\":1,\"destination\":\"FNOnLoginPlugin\",\"data\":{\"method\":\"fnSDKOnLogin\",\"level\":3}}");
        RedPacketPlay.awaitRedPacketItem(device);
        RedPacketPlay.openRedPacket(device, "RedPacketLoginState");

        // No role has been reported, so the account field is empty.
        assertEquals("", text(device, "redPacketLoginAccount"));
        assertEquals("0元", text(device, "redPacketLoginPacketNum"));
        assertEquals("0", text(device, "redPacketLoginAllCashOutNum"));
        assertEquals("00元", text(device, "redPacketLoginActivityInfoGiveOutNum"));
        assertEquals("1人参与>>", text(device, "redPacketLoginActivityInfoJoinNum"));
        assertEquals("", switcherText(device, "redPacketLoginTextSwitcher"));

        device.line("click redPacketLoginClose");
        assertTrue(shown(device, "floats_round_view_ball"));
        // After closing, the ball is shown and the menu item is gone, which means the menu has
        // folded.
        assertFalse(shown(device, "iv_red_packet"));
    }
}
