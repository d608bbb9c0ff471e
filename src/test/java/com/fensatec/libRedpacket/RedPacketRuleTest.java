/*
 * Checks the rules page opened from the in-game red-packet screen. It loads the activity's
 * agreement page in a WebView, and both its back button and the back key return to the in-game
 * screen. Closing the in-game screen folds the whole floating menu back to the ball. A WeChat bind
 * begun there is still answered with its success toast after the screen has closed.
 */
package com.fensatec.libRedpacket;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RedPacketRuleTest {
    @Test
    public void theRulesOpenAndCloseAndClosingTheScreenFoldsTheMenuBackToTheBall() {
        Device device = RedPacketPlay.inGame();
        RedPacketPlay.openRedPacket(device, "RedPacketInGameState");

        device.line("click redPacketInGameRule");
        assertTrue(device.front() instanceof RedPacketRule);
        assertEquals("https://mprogram.studio.example/html/agreement/activity.html",
                shadowOf((WebView) device.view("redPacketRuleWebView")).getLastLoadedUrl());
        // While the rules page is in front, the in-game screen's back view is not found, so shown
        // tells which screen is up.
        assertFalse(shown(device, "redPacketInGameTextBack"));
        device.line("click redPacketRuleBack");
        assertTrue(device.front() instanceof RedPacketInGameState);
        device.line("click redPacketInGameRule");
        device.line("back");
        assertTrue(shown(device, "redPacketInGameTextBack"));

        // WeChat answers a bind after the screen closed
        device.line("click redPacketInGameBindStatus");

        device.line("click redPacketInGameTextBack");
        assertFalse(device.front() instanceof RedPacketInGameState);
        assertTrue(shown(device, "floats_round_view_ball"));
        assertFalse(shown(device, "iv_red_packet"));
        assertFalse(shown(device, "roundViewMask"));
        device.line("wechat", "toast 微信绑定成功");
    }
}
