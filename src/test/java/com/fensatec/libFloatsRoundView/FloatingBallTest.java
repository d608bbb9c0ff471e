/*
 * With forum and video switched off on the server, a logged-in player has no ball until red-packet
 * info arrives. Then the ball shows in its own window, its menu offers only the red-packet and
 * account items, and a tap on the mask folds the menu back into the ball.
 */
package com.fensatec.libFloatsRoundView;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.fensatec.libRedpacket.RedPacketPlay;
import com.fensatec.libweixinpay.Play;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FloatingBallTest {
    @Test
    public void redPacketInfoShowsTheBallWhoseMenuOffersTheItemsThatCameAndTheMaskClosesIt() throws Exception {
        // Switching both off before login lets the test show that the menu items follow the
        // server's reply.
        GameServer.get().forumSwitch = false;
        GameServer.get().videoGameShow = false;
        Device device = Play.loggedIn();
        assertFalse(shown(device, "floats_round_view_ball"));

        device.line(RedPacketPlay.ROLE);
        RedPacketPlay.awaitRedPacketItem(device);
        // The red-packet reply the server sent has ret 0.
        assertEquals(0, new JSONObject(GameServer.get().last("/redenvelop/info").reply).getInt("ret"));
        // over the game: a window of its own, not part of the game's screen
        assertNotSame(device.front().getWindow().getDecorView(), device.view("floats_round_view_ball").getRootView());

        device.line("click floats_round_view_ball");
        assertTrue(shown(device, "iv_red_packet"));
        assertTrue(shown(device, "iv_account"));
        assertFalse(shown(device, "iv_forum"));
        assertFalse(shown(device, "iv_video"));
        // While the menu is open, the ball itself is hidden.
        assertFalse(shown(device, "floats_round_view_ball"));

        device.line("click roundViewMask");
        assertFalse(shown(device, "iv_red_packet"));
        assertFalse(shown(device, "roundViewMask"));
        assertTrue(shown(device, "floats_round_view_ball"));
    }
}
