package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.cocos.game.AppActivity;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class AliPayTest {
    @Test
    public void alipayGetsTheServersOrderAndItsResultDecides() throws Exception {
        Device device = Play.loggedIn();
        device.line(WeChatPayTest.PAY);
        // the device's clock has just started: the Alipay SDK answers at once that the pay came
        // within 3 s of the last one
        Play.line(device, "click fn_pay_alipay", "script <- onPayCallback");
        JSONObject result = Play.script(device, "onPayCallback");
        assertEquals(-1, result.getInt("result"));
        assertEquals("重复请求", result.getString("msg1"));
        assertTrue(device.front() instanceof FNPayActivity);

        device.line("wait 3");
        device.line("click fn_pay_alipay");
        Play.until(device, () -> Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("payV2"))));
        GameServer.Request placed = GameServer.get().last("/wxpay/ali/order");
        assertEquals("600", placed.params.get("price"));
        JSONObject order = new JSONObject(placed.reply).getJSONObject("data");
        String payParams = "支付参数:" + order.getString("order_info");
        assertTrue(ShadowLog.getLogsForTag("Alipay").stream().anyMatch(log -> log.msg.equals(payParams)));

        // what payV2 returns when the Alipay app reports the pay done, handed on as the pay thread does
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("memo", "");
        Handler handler = ReflectionHelpers.getField(Alipay.getInstance(), "mHandler");
        Play.act(device, () -> handler.sendMessage(handler.obtainMessage(1, paid)), "script <- onPayCallback");
        result = Play.script(device, "onPayCallback");
        assertEquals(0, result.getInt("result"));
        assertEquals(order.getString("order_id"), result.getString("orderid"));
        assertEquals("alipay", result.getString("payMethod"));
        assertTrue(device.front() instanceof AppActivity);
    }
}
