/*
 * Collects the first task's reward from the in-game screen and checks the two refusals. The server
 * sees task_id 1, the confirm screen shows 1 and the balance becomes 1元. An already collected task
 * toasts that its reward was taken, and an unfinished one toasts without sending any request.
 */
package com.fensatec.libRedpacket;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static com.fensatec.libRedpacket.RedPacketPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RedPacketTaskRewardTest {
    @Test
    public void aFinishedTasksRewardRaisesTheBalanceAndAnUnfinishedOneIsRefused() {
        Device device = RedPacketPlay.inGame();
        RedPacketPlay.openRedPacket(device, "RedPacketInGameState");
        assertTrue(shown(device, "redPacketTaskItemIncomplete"));

        device.line("click redPacketTaskItemCanGet", "started com.fensatec.libRedpacket.RedPacketGetRewardConfirm");
        assertEquals("1", GameServer.get().last("/redenvelop/collect").params.get("task_id"));
        assertEquals("1", text(device, "redPacketGetRewardNumber"));
        device.line("click redPacketGetRewardConfirmBtn");
        assertTrue(device.front() instanceof RedPacketInGameState);
        assertEquals("1元", text(device, "redPacketInGameRedPacketNum"));
        device.line("click redPacketTaskItemHasGet");
        assertTrue(device.out.contains("toast 该奖励已领取"));

        // Counting every request before and after the tap proves that the unfinished task sends
        // nothing.
        int requests = GameServer.get().requests.size();
        device.line("click redPacketTaskItemIncomplete");
        assertTrue(device.out.contains("toast 该任务暂未完成"));
        assertEquals(requests, GameServer.get().requests.size());

        // the reward answer comes after the screen closed
        device.view("redPacketTaskItemCanGet").performClick();
        device.line("click redPacketInGameTextBack", "started com.fensatec.libRedpacket.RedPacketGetRewardConfirm");
    }
}
