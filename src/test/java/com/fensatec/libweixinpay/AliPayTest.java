package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.fensatec.pay.FNOrderResult;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class AliPayTest {
    @Test
    public void alipayGetsTheServersOrderAndTheSdksAnswerDecides() throws Exception {
        Device device = Play.loggedIn();
        device.line(WeChatPayTest.PAY);
        // the SDK refuses a second pay within 3 s; the device's clock has just started
        device.line("wait 3");
        device.line("click fn_pay_alipay", "script <- onPayCallback");

        GameServer.Request placed = GameServer.get().last("/wxpay/ali/order");
        assertEquals("600", placed.params.get("price"));
        assertEquals("APP", placed.params.get("trade_type"));
        JSONObject order = new JSONObject(placed.reply).getJSONObject("data");
        String payParams = "支付参数:" + order.getString("order_info");
        assertTrue(ShadowLog.getLogsForTag("Alipay").stream().anyMatch(log -> log.msg.equals(payParams)));
        assertEquals(order.getString("order_id"), FNOrderResult.getInstance().orderid);
        assertEquals("alipay", FNOrderResult.getInstance().payMethod);

        // no Alipay app and no way to Alipay here: the SDK's own answer is a failure with its memo
        JSONObject result = Play.script(device, "onPayCallback");
        assertEquals(-1, result.getInt("result"));
        assertFalse(result.getString("msg1").isEmpty());
        assertTrue(device.front() instanceof FNPayActivity);

        // Alipay's answer of success, as the SDK hands its result map to the pay's handler
        device.line("click zhifu_close");
        device.line(WeChatPayTest.PAY);
        Handler handler = ReflectionHelpers.getField(Alipay.getInstance(), "mHandler");
        handler.obtainMessage(1, Map.of("resultStatus", "9000", "memo", "")).sendToTarget();
        device.idle();
        assertEquals(0, Play.script(device, "onPayCallback").getInt("result"));
        assertTrue(device.front() instanceof com.cocos.game.AppActivity);
    }
}
