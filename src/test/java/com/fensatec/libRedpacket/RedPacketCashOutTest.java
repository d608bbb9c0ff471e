/*
 * Walks the red-packet cash-out flow from the in-game screen. Two task rewards raise the balance
 * to 4 yuan. Cash-out is refused while the chosen tier is above the balance, and again while no
 * WeChat bind exists, until a bind answer unlocks two paid tiers. The test then checks that the
 * balance and total move accordingly, and it checks the records list, the ticker that rolls
 * through the cash-outs, and that the back key leaves the records and cash-out screens as their
 * buttons do.
 */
package com.fensatec.libRedpacket;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static com.fensatec.libRedpacket.RedPacketPlay.switcherText;
import static com.fensatec.libRedpacket.RedPacketPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RedPacketCashOutTest {
    @Test
    public void cashingOutAskForWeChatThenPaysOutATierTheBalanceCovers() {
        Device device = RedPacketPlay.inGame();
        RedPacketPlay.openRedPacket(device, "RedPacketInGameState");
        // Each reward passes through its confirm screen. The first adds 1 and the second adds 3,
        // the +3 that the records list later shows first, for a balance of 4.
        device.line("click redPacketTaskItemCanGet", "started com.fensatec.libRedpacket.RedPacketGetRewardConfirm");
        device.line("click redPacketGetRewardConfirmBtn");
        device.line("click redPacketTaskItemCanGet", "started com.fensatec.libRedpacket.RedPacketGetRewardConfirm");
        device.line("click redPacketGetRewardConfirmBtn");
        assertEquals("4元", text(device, "redPacketInGameRedPacketNum"));

        // a second tap opens no second cash-out screen
        device.line("click redPacketInGameCashOut");
        // The second tap must not start the screen again, so exactly one start line for it appears
        // in the output.
        device.line("click redPacketInGameCashOut");
        assertEquals(1, device.out.stream().filter(l -> l.equals("started " + RedPacketCashOut.class.getName())).count());

        // Tier 3 is above the 4-yuan balance and is refused on the balance alone, before any bind
        // is asked for.
        device.line("click redPacketCashOutItem3");
        device.line("click redPacketCashOutBtn");
        assertTrue(device.out.contains("toast 红包金额未达到提现条件"));
        device.line("click redPacketCashOutItem0");
        device.line("click redPacketCashOutBtn");
        assertTrue(device.out.contains("toast 请先绑定微信，再提现"));
        // Neither refusal reaches the server, so no withdraw request is recorded yet.
        assertEquals(null, GameServer.get().last("/redenvelop/withdraw"));

        device.line("click redPacketCashOutGoBind");
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "wxcode1";
        // The granted authorization code reaches the server's /app/bind as auth_code, and the
        // screen then shows the bound state.
        device.act(() -> device.weChat.answer(granted), "toast 微信绑定成功");
        assertEquals("wxcode1", GameServer.get().last("/app/bind").params.get("auth_code"));
        assertEquals("已绑定微信", text(device, "redPacketCashOutBindState"));

        device.line("click redPacketCashOutBtn", "toast 提现成功，请留意微信查收！");
        // The amount is in hundredths of a yuan: tier 0 pays 1.00 yuan as 100. Tier 1 then pays
        // the 3 yuan left, which gives a balance of 0 and a total of 4.
        assertEquals("100", GameServer.get().last("/redenvelop/withdraw").params.get("amount"));
        device.line("click redPacketCashOutItem1");
        device.line("click redPacketCashOutBtn", "toast 提现成功，请留意微信查收！");
        device.line("click redPacketCashOutBack");
        assertEquals("0元", text(device, "redPacketInGameRedPacketNum"));
        assertEquals("4元", text(device, "redPacketInGameAllCashOutNum"));

        device.line("click redPacketInGameDetail");
        RecyclerView detail = (RecyclerView) device.view("redPacketCashOutDetailRecycleView");
        assertEquals(2, detail.getChildCount());
        assertEquals("+3", text(device, "redPacketCashOutDetailItemNumber"));
        assertEquals("领取奖励", text(device, "redPacketCashOutDetailItemDescribe"));
        device.line("click redPacketCashOutDetailBack");

        // opened again, the ticker rolls through the cash-outs, newest first
        device.line("click redPacketInGameTextBack");
        RedPacketPlay.openRedPacket(device, "RedPacketInGameState");
        // Newest first: the 3-yuan cash-out shows now, and four seconds later the ticker has moved
        // on to the 1-yuan one.
        assertTrue(switcherText(device, "redPacketInGameTextSwitcher").endsWith("】提现3.00元！可喜可贺~"));
        device.line("wait 4");
        assertTrue(switcherText(device, "redPacketInGameTextSwitcher").endsWith("】提现1.00元！可喜可贺~"));

        // the back key leaves the records and the cash-out screen as their back buttons do
        device.line("click redPacketInGameDetail");
        device.line("back");
        assertTrue(shown(device, "redPacketInGameTextBack"));
        device.line("click redPacketInGameCashOut");
        device.line("back");
        assertTrue(shown(device, "redPacketInGameTextBack"));
    }
}
