/*
 * Walks the account settings screen reached from the floating ball. Binding WeChat sends an
 * snsapi_userinfo auth request, then posts the returned code and the role's uid to /app/bind. A
 * second tap only toasts that WeChat is already bound. Binding a phone with the SMS code first
 * fails on a server error page and then succeeds. Each bind returns to the screen asserted after
 * it, and back leaves the settings for the game.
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

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AccountSettingTest {
    @Test
    public void settingsBindWeChatThenPhone() throws Exception {
        Device device = Play.loggedIn();
        // The role login supplies uid u1, which /app/bind is later expected to carry as id.
        device.line("LoginReport {\"zoneId\":3,\"roleId\":\"r1\",\"level\":5,\"name\":\"Hero\",\"uid\":\"u1\"}");
        device.line("click floats_round_view_ball");
        device.line("click iv_account");
        assertTrue(device.front() instanceof FNAccountSettingActivity);

        device.line("click fn_account_setting_wx");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) device.weChat.sent.get(0)).scope);
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "031bindcode";
        // The granted answer carries the code that the bind request must forward as auth_code.
        device.act(() -> device.weChat.answer(granted), "toast ok");
        assertEquals("031bindcode", GameServer.get().last("/app/bind").params.get("auth_code"));
        assertEquals("u1", GameServer.get().last("/app/bind").params.get("id"));
        assertTrue(device.front() instanceof AppActivity);

        device.line("click floats_round_view_ball");
        device.line("click iv_account");
        device.line("click fn_account_setting_wx");
        assertTrue(device.out.contains("toast 已绑定微信"));
        // The count is still one, so the bound state stops a second auth request.
        assertEquals(1, device.weChat.sent.size());

        device.line("click fn_account_setting_tel");
        assertTrue(device.front() instanceof FNBindTelLoginActivity);
        device.line("type fn_bind_tel_phone 13900139000");
        device.line("click fn_bind_tel_get_code_txt", "server /app/vcode");
        // Reads the code the server recorded for this number, so the test types whatever code was
        // issued.
        device.line("type fn_bind_tel_verification_code " + GameServer.get().sms.get("13900139000"));
        // errorPage makes the server fail /app/bind_tel, which gives the failure toast; clearing
        // it lets the same submit succeed.
        GameServer.get().errorPage = "/app/bind_tel";
        device.line("click fn_bind_tel_submit", "toast 绑定手机号失败");
        GameServer.get().errorPage = "";
        device.line("click fn_bind_tel_submit", "toast 成功绑定手机号");
        // ret 0 in the server's reply marks the successful bind.
        assertTrue(GameServer.get().last("/app/bind_tel").reply.contains("\"ret\":0"));
        assertTrue(device.front() instanceof FNAccountSettingActivity);
        device.line("click fn_account_setting_tel");
        assertTrue(device.out.contains("toast 已绑定手机号"));

        device.line("click fn_account_setting_back");
        assertTrue(device.front() instanceof AppActivity);
    }
}
