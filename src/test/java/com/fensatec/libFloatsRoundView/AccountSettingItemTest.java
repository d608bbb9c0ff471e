/*
 * Starting from a game already in play, opens the floating ball's menu and checks that its account
 * item starts the account settings activity.
 */
package com.fensatec.libFloatsRoundView;

import com.fensatec.libRedpacket.RedPacketPlay;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AccountSettingItemTest {
    @Test
    public void theAccountItemOpensTheAccountSettings() {
        Device device = RedPacketPlay.inGame();
        device.line("click floats_round_view_ball");
        device.line("click iv_account", "started com.fensatec.libweixinpay.FNAccountSettingActivity");
    }
}
