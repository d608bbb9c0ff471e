package com.fensatec.libRedpacket;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.boomegg.wxapi.WXEntryActivity;
import com.fensatec.libFloatsRoundView.ui.RoundView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import host.Device;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the red-packet and floating-ball tests share: the player logged in as a guest and in the
 * game with a role, lines whose outcome comes from the app's own threads, and WeChat's answer.
 */
public final class RedPacketPlay {
    public static final String ROLE = "LoginReport {\"zoneId\":1,\"roleId\":\"r1\",\"level\":12,\"name\":\"Hero\",\"uid\":\"u1\"}";

    /** Launched, privacy agreed, logged in as a guest: no role yet. */
    public static Device loggedIn() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("Login {}");
        device.line("click fn_login_agree");
        line(device, "click guest", "script <- onLoginCallback");
        return device;
    }

    /** Logged in, then the game reports the role login: the red-packet info arrives and the ball shows. */
    public static Device inGame() {
        Device device = loggedIn();
        device.line(ROLE);
        awaitRedPacketItem(device);
        return device;
    }

    /** Until the red-packet info is in: its menu item is on and the ball shows (other items may come first). */
    public static void awaitRedPacketItem(Device device) {
        await(device, () -> RoundView.status_redPacket == View.VISIBLE && shown(device, "floats_round_view_ball"));
    }

    /** Ball, then the menu's red-packet item: the screen opens once the info is fetched again. */
    public static void openRedPacket(Device device, String screen) {
        device.line("click floats_round_view_ball");
        line(device, "click iv_red_packet", "started com.fensatec.libRedpacket." + screen);
    }

    /** Plays a line, then lets the app work until one more output line starts with awaited. */
    public static void line(Device device, String line, String awaited) {
        long before = count(device, awaited);
        device.line(line);
        await(device, () -> count(device, awaited) > before);
    }

    /** WeChat answers the app's sign-in request with a code: it starts the app's entry activity. */
    public static void weChatAnswers(Device device, String code) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.idle();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        ((WXEntryActivity) device.front()).onResp(resp);
        device.idle();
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

    public static void await(Device device, BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            device.idle();
        }
        assertTrue("the app did not get there:\n" + String.join("\n", device.out), done.getAsBoolean());
    }

    private static long count(Device device, String prefix) {
        return device.out.stream().filter(l -> l.startsWith(prefix)).count();
    }
}
