/*
 * Checks WeChat login: the button sends WeChat a SendAuth request, a denied answer fails with -1
 * and keeps the chooser open, and a second try with a granted code logs in through /app/login as
 * type 2.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class WeChatLoginTest {
    @Test
    public void theButtonAsksWeChatAndItsCodeLogsIn() throws Exception {
        Device device = Play.chooser();
        device.line("click wechat");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) device.weChat.sent.get(0)).scope);

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // act waits for one more onLoginCallback line, so the failure is read only after the app
        // has answered.
        device.act(() -> device.weChat.answer(denied), "script <- onLoginCallback");
        assertEquals(-1, Play.script(device, "onLoginCallback").getInt("result"));
        // A denial is reported to script as -110 in msg1, next to result -1.
        assertEquals("-110", Play.script(device, "onLoginCallback").getString("msg1"));
        assertTrue(device.front() instanceof FNLoginActivity);

        device.line("click wechat");
        // A retry sends a new request rather than reusing the first, so two are now recorded.
        assertEquals(2, device.weChat.sent.size());
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "021wxcode";
        device.act(() -> device.weChat.answer(granted), "script <- onLoginCallback");
        GameServer.Request login = GameServer.get().last("/app/login");
        assertEquals("2", login.params.get("login_type"));
        // The code from WeChat's answer is passed unchanged to the server as auth_code.
        assertEquals("021wxcode", login.params.get("auth_code"));
        JSONObject result = Play.script(device, "onLoginCallback");
        assertEquals(new JSONObject(login.reply).getJSONObject("data").getString("fn_uid"), result.getString("uid"));
        assertEquals(2, result.getInt("loginType"));
        assertTrue(device.front() instanceof AppActivity);
    }
}
