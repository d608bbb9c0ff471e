/*
 * Works out which way the ball's menu opens by comparing the x positions of two menu items. It
 * does this first where the ball starts, then again after the ball is dragged and docked at the
 * right edge. Clicking the content item folds the menu back into the ball.
 */
package com.fensatec.libFloatsRoundView;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fensatec.libRedpacket.RedPacketPlay;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class BallSideTest {
    @Test
    public void theMenuOpensOnTheSideTheBallIsDockedAtAndItsBallFoldsItAway() {
        Device device = RedPacketPlay.inGame();
        device.line("click floats_round_view_ball");
        assertTrue(x(device, "iv_content") < x(device, "iv_red_packet"));
        device.line("click iv_content");
        assertFalse(shown(device, "roundViewMask"));
        assertTrue(shown(device, "floats_round_view_ball"));

        // dragged most of the way across, let go: it docks at the right edge
        device.line("drag floats_round_view_ball 250 20");
        int width = device.front().getResources().getDisplayMetrics().widthPixels;
        // Docked at the right edge means the ball's left x plus its width equals the screen width.
        assertTrue(x(device, "floats_round_view_ball") + device.view("floats_round_view_ball").getWidth() == width);
        device.line("click floats_round_view_ball");
        assertTrue(x(device, "iv_content") > x(device, "iv_red_packet"));
    }

    /**
     * Returns the view's left x in screen coordinates, taken from getLocationOnScreen.
     */
    private static int x(Device device, String id) {
        int[] at = new int[2];
        View view = device.view(id);
        view.getLocationOnScreen(at);
        return at[0];
    }
}
