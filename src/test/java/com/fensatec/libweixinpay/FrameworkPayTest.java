/*
 * Checks that an fnSDKPay request to FNPayPlugin from script opens the pay chooser, and that
 * closing it with zhifu_close sends script a JAVA_SDK_PAY_RESULT event with status cancel.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FrameworkPayTest {
    @Test
    public void fnSDKPayEndsInThePayResultEvent() throws Exception {
        Device device = Play.loggedIn();
        device.line("{\"type\":\"async_request\",\"request_id\":3,\"destination\":\"FNPayPlugin\",\"data\":{\"method\":\"fnSDKPay\","
                + "\"pid\":\"p1\",\"amount\":600,\"param\":\"x\",\"title\":\"Gems\",\"desc\":\"d\",\"modelID\":\"m\",\"contentType\":\"gem\"}}");
        assertTrue(device.front() instanceof FNPayActivity);
        // Leaving without choosing a way to pay gives the cancel status; PayCloseTest shows the
        // same close giving onPayCallback -2.
        device.line("click zhifu_close");

        JSONObject event = new JSONObject(device.script.get(device.script.size() - 1)[0]);
        assertEquals("JAVA_SDK_PAY_RESULT", event.getString("event"));
        assertEquals("cancel", event.getString("status"));
    }
}
