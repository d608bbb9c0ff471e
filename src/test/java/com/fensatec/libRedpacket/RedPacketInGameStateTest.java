/*
 * Opens the in-game red-packet screen for a role and checks what it builds from the role and the
 * server data: the ids and name, a zero balance, the unbound state, an empty ticker, a running
 * countdown and three tasks. It also lets a WeChat bind answer arrive after the cash-out screen
 * has closed. Finally it checks that the back key closes the screen and stops the countdown.
 */
package com.fensatec.libRedpacket;

import static com.fensatec.libRedpacket.RedPacketPlay.switcherText;
import static com.fensatec.libRedpacket.RedPacketPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RedPacketInGameStateTest {
    @Test
    public void withARoleTheMenuItemOpensTheInGameScreenWithRoleBalanceCountdownAndTasks() {
        Device device = RedPacketPlay.inGame();
        RedPacketPlay.openRedPacket(device, "RedPacketInGameState");

        assertEquals("u1", text(device, "redPacketInGameUid"));
        assertEquals("r1", text(device, "redPacketInGameAccount"));
        assertEquals("(Hero)", text(device, "redPacketInGameRoleName"));
        assertEquals("0元", text(device, "redPacketInGameRedPacketNum"));
        assertEquals("绑定微信", text(device, "redPacketInGameBindStatus"));
        // no one has cashed out yet: the ticker shows nothing
        assertEquals("", switcherText(device, "redPacketInGameTextSwitcher"));
        String countdown = text(device, "redPacketInGameActivityRemainTime");
        // The countdown starts just under seven days, so only this prefix is fixed while the
        // minutes and seconds vary. Two seconds later the text must differ.
        assertTrue(countdown, countdown.startsWith("活动剩余时间:06天23:"));
        device.line("wait 2");
        assertNotEquals(countdown, text(device, "redPacketInGameActivityRemainTime"));

        RecyclerView tasks = (RecyclerView) device.view("redPacketInGameRecycleView");
        assertEquals(3, tasks.getChildCount());
        assertEquals("¥ 1.00", text(device, "redPacketTaskItemNum"));

        // WeChat answers the cash-out screen's bind after it closed
        device.line("click redPacketInGameCashOut");
        device.line("click redPacketCashOutGoBind");
        device.line("click redPacketCashOutBack");
        // A bind begun on the closed cash-out screen still produces its success toast when the
        // answer comes.
        device.line("wechat", "toast 微信绑定成功");

        // the back key closes the screen, and its countdown stops
        TextView remain = (TextView) device.view("redPacketInGameActivityRemainTime");
        device.line("back");
        // The view is held from before the back key, so its text can still be read after the
        // screen is gone. That text must not change over two more seconds.
        String left = remain.getText().toString();
        device.line("wait 2");
        assertEquals(left, remain.getText().toString());
    }
}
