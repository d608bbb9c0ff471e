package com.fensatec.libRedpacket;

import android.view.View;
import android.widget.TextView;

import com.fensatec.libFloatsRoundView.ui.RoundView;
import com.fensatec.libweixinpay.Play;

import host.Device;

/**
 * What the red-packet and floating-ball tests share: the player in the game with a role, and the
 * menu's views.
 */
public final class RedPacketPlay {
    public static final String ROLE = "LoginReport {\"zoneId\":1,\"roleId\":\"r1\",\"level\":12,\"name\":\"Hero\",\"uid\":\"u1\"}";

    /** Logged in, then the game reports the role login: the red-packet info arrives and the ball shows. */
    public static Device inGame() {
        Device device = Play.loggedIn();
        device.line(ROLE);
        awaitRedPacketItem(device);
        return device;
    }

    /** Until the red-packet info is in: its menu item is on and the ball shows (other items may come first). */
    public static void awaitRedPacketItem(Device device) {
        device.await(() -> RoundView.status_redPacket == View.VISIBLE && shown(device, "floats_round_view_ball"));
    }

    /** Ball, then the menu's red-packet item: the screen opens once the info is fetched again. */
    public static void openRedPacket(Device device, String screen) {
        device.line("click floats_round_view_ball");
        device.line("click iv_red_packet", "started com.fensatec.libRedpacket." + screen);
    }

    public static boolean shown(Device device, String id) {
        try {
            device.view(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String text(Device device, String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /** The text a TextSwitcher shows now, "" if none. */
    public static String switcherText(Device device, String id) {
        View current = ((android.widget.TextSwitcher) device.view(id)).getCurrentView();
        return current == null ? "" : ((TextView) current).getText().toString();
    }
}
