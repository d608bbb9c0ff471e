/*
 * Checks that a settled WeChat pay is sent to the game server's /ad/client_pay/callback with its
 * amount and product while a postback TTL of 30 seconds is set. The delayed postback returned in
 * that reply is replayed once the TTL passes. At that point AppLog gets check_out and then
 * purchase, and /ad/client_pay/report carries the amount and the postback's report_id. weChatPays
 * drives a pay from the Pay command through the chooser to WeChat's success answer.
 */
package com.fensatec.libtoutiao;

import static org.junit.Assert.assertEquals;

import com.bytedance.applog.AppLog;
import com.fensatec.libweixinpay.Play;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AnalyticsPayPostbackTest {
    @Test
    public void aSettledPayIsPostedBackAndReplayedAfterItsTtlAsCheckOutPurchaseAndReport() throws Exception {
        GameServer.get().postbackTtl = 30;
        Device device = Play.loggedIn();
        device.line("LoginReport {\"zoneId\":1,\"roleId\":\"7\",\"level\":1}");
        weChatPays(device);

        GameServer.Request callback = GameServer.get().last("/ad/client_pay/callback");
        assertEquals("600", callback.params.get("amount"));
        assertEquals("p1", callback.params.get("pid"));
        // The first delay_pay_list entry in the callback's reply is the postback whose report_id
        // the later report must carry.
        JSONObject postback = new JSONObject(callback.reply).getJSONArray("delay_pay_list").getJSONObject(0);
        // At one second short of the TTL, neither event may be reported yet.
        device.line("wait 29");
        assertEquals(List.of(), events());

        device.line("wait 1");
        // the purchase comes 3 to 7 seconds after the check-out: the app's worker sleeps in real time
        device.await(() -> GameServer.get().last("/ad/client_pay/report") != null);
        assertEquals(List.of("check_out", "purchase"), events());
        GameServer.Request report = GameServer.get().last("/ad/client_pay/report");
        assertEquals("600", report.params.get("amount"));
        // report_id is compared as text because the request's params are strings.
        assertEquals(String.valueOf(postback.getInt("report_id")), report.params.get("report_id"));
    }

    private static List<String> events() {
        // Takes the first space-separated word of each AppLog line as the event name and keeps
        // check_out and purchase in the order they were reported.
        return AppLog.reported.stream().map(line -> line.split(" ")[0])
                .filter(event -> event.equals("check_out") || event.equals("purchase")).collect(Collectors.toList());
    }

    /** The game pays 6 yuan by WeChat, and WeChat answers that it is paid. */
    private static void weChatPays(Device device) {
        // An amount of 600 for the 6 yuan above means amounts are in fen, so the callback is
        // expected to carry "600".
        device.line("Pay {\"pid\":\"p1\",\"title\":\"Gems\",\"amount\":600,\"contentType\":\"gem\"}");
        device.line("click fn_pay_wechat");
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // The success answer goes to WeChat's response handler, and the step is expected to reach
        // the pay callback on the game server.
        device.act(() -> device.weChat.answer(paid), "server /ad/client_pay/callback");
    }
}
