/*
 * Sets the server to answer orders with MWEB, so choosing WeChat opens the H5 pay page instead of
 * WeChat's app. "home" simulates leaving and returning, which makes the app query
 * /wxpay/site/qr_status, and that answer decides the result. Three rounds run: unpaid, an error
 * page and paid. Only the paid round closes the pay screen and returns to AppActivity.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cocos.game.AppActivity;
import com.fensatec.util.FNUtils;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class WeChatH5PayTest {
    @Test
    public void h5PageThenTheStatusOnReturnDecides() throws Exception {
        GameServer.get().wxPayMethod = "MWEB";
        Device device = Play.loggedIn();
        device.line(WeChatPayTest.PAY);

        JSONObject order = openPage(device);
        device.line("home", "script <- onPayCallback");
        // The status query carries the same order id that app_order returned.
        assertEquals(order.getString("order_id"), GameServer.get().last("/wxpay/site/qr_status").params.get("order_id"));
        assertEquals(-1, Play.script(device, "onPayCallback").getInt("result"));
        // An unpaid order leaves the pay screen in front, so the next round can click WeChat
        // again.
        assertTrue(device.front() instanceof FNPayActivity);

        // the status query gets an error page: the pay fails and the page closes
        openPage(device);
        GameServer.get().errorPage = "/wxpay/site/qr_status";
        device.line("home", "script <- onPayCallback");
        // Cleared so that the third round's status query gets a real answer and can report the
        // order paid.
        GameServer.get().errorPage = "";
        assertEquals(-1, Play.script(device, "onPayCallback").getInt("result"));
        assertTrue(device.front() instanceof FNPayActivity);

        order = openPage(device);
        // Marked paid before returning, so the status query made on "home" finds it paid.
        GameServer.get().markPaid(order.getString("order_id"));
        device.line("home", "script <- onPayCallback");
        JSONObject result = Play.script(device, "onPayCallback");
        assertEquals(0, result.getInt("result"));
        assertEquals(order.getString("order_id"), result.getString("orderid"));
        // pay_id from app_order reaches script as payId, next to orderid.
        assertEquals(order.getString("pay_id"), result.getString("payId"));
        assertTrue(device.front() instanceof AppActivity);
    }

    /** Chooses WeChat: the H5 pay page loads the order's page with the Referer; the order's data. */
    private static JSONObject openPage(Device device) throws Exception {
        // The page must belong to a newly started WeixinH5PayNew; the wait ends on that started
        // line.
        device.line("click fn_pay_wechat", "started com.fensatec.libweixinpay.WeixinH5PayNew");
        JSONObject order = new JSONObject(GameServer.get().last("/wxpay/v2/app_order").reply).getJSONObject("data");
        WebView page = (WebView) device.view("webview");
        // The page loads exactly the order's mweb_url, sending the app's FN_CGI_PREFIX meta-data
        // as Referer.
        assertEquals(order.getString("mweb_url"), shadowOf(page).getLastLoadedUrl());
        assertEquals(FNUtils.getApplicationMetaData("FN_CGI_PREFIX"), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        return order;
    }
}
