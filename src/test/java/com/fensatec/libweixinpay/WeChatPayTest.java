/*
 * Pays through WeChat's app: the server's order (trade_type APP) becomes the PayReq handed to
 * WeChat's SDK, and WeChat's answer decides the result. A cancel reports to /app/payfail and keeps
 * the pay screen open; a success returns to AppActivity with the order id. Finally, a WeChat whose
 * supported API is set low fails the order without sending anything.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class WeChatPayTest {
    /**
     * Shared with WeChatH5PayTest: product p1 with amount 600.
     */
    static final String PAY = "Pay {\"pid\":\"p1\",\"title\":\"Gems\",\"amount\":600,\"desc\":\"600 gems\",\"params\":\"x\",\"modelId\":\"m\",\"contentType\":\"gem\"}";

    @Test
    public void weChatPaysTheServersOrderFailureThenSuccess() throws Exception {
        Device device = Play.loggedIn();
        device.line(PAY);
        assertTrue(device.front() instanceof FNPayActivity);
        // The amount 600 is shown as "6" here, but it is sent to the server as "600".
        assertEquals("6", ((TextView) device.view("zhifu_price")).getText().toString());

        JSONObject order = order(device);
        GameServer.Request placed = GameServer.get().last("/wxpay/v2/app_order");
        assertEquals("600", placed.params.get("price"));
        assertEquals("p1", placed.params.get("pid"));
        assertEquals("APP", placed.params.get("trade_type"));
        // Index 0 is this order's request, because a guest login sends nothing to WeChat.
        PayReq req = (PayReq) device.weChat.sent.get(0);
        assertEquals(order.getString("prepayid"), req.prepayId);
        assertEquals(order.getString("partnerid"), req.partnerId);
        assertEquals(order.getString("sign"), req.sign);

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        device.act(() -> device.weChat.answer(cancelled), "server /app/payfail");
        // WeChat's cancel code reaches the server as errCode "-2", while script gets result -1.
        assertEquals("-2", GameServer.get().last("/app/payfail").params.get("errCode"));
        assertEquals(-1, Play.script(device, "onPayCallback").getInt("result"));
        assertTrue(device.front() instanceof FNPayActivity);

        order = order(device);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        device.act(() -> device.weChat.answer(paid), "script <- onPayCallback");
        JSONObject result = Play.script(device, "onPayCallback");
        assertEquals(0, result.getInt("result"));
        assertEquals(order.getString("order_id"), result.getString("orderid"));
        assertEquals("wechat", result.getString("payMethod"));
        assertTrue(device.front() instanceof AppActivity);

        device.line(PAY);
        assertTrue(device.front() instanceof FNPayActivity);

        // a WeChat too old to pay: nothing is sent and the order fails
        device.weChat.supportedApi = 0x21000000;
        // The send count is taken before the click, so the assertion below proves nothing new was
        // sent.
        int sent = device.weChat.sent.size();
        device.line("click fn_pay_wechat", "script <- onPayCallback");
        assertEquals(-1, Play.script(device, "onPayCallback").getInt("result"));
        assertEquals(sent, device.weChat.sent.size());
    }

    /** Chooses WeChat: the order placed, the PayReq handed to WeChat's SDK; the order's data. */
    private static JSONObject order(Device device) throws Exception {
        // Taken before the click, so the wait ends on this order's PayReq and not on an earlier
        // one.
        int sent = device.weChat.sent.size();
        device.line("click fn_pay_wechat");
        // Placing the order does not happen within one idle, so this polls until WeChat gets a new
        // request.
        device.await(() -> device.weChat.sent.size() > sent);
        return new JSONObject(GameServer.get().last("/wxpay/v2/app_order").reply).getJSONObject("data");
    }
}
