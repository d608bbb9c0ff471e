/*
 * Exercises the rules of the login chooser. Guest is refused with a toast, and no request is made,
 * until the agreement box is ticked. The privacy link opens a web page at FN_PRIVACY_URL, and back
 * leaves it even after a redirect. The QQ group link fires a VIEW intent that nothing handles
 * here. A login the server refuses reports -1 with the server's message and keeps the chooser open
 * until a retry succeeds.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import com.cocos.game.AppActivity;
import com.fensatec.conf.GameConf;
import com.fensatec.util.FNUtils;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(AppRunner.class)
public class LoginChooserRulesTest {
    @Test
    public void privacyBoxAgreementPageQQGroupAndServerRefusal() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        // Login with an empty object opens the chooser with the agreement box unticked.
        device.line("Login {}");
        device.line("click guest");
        assertTrue(device.out.contains("toast 请先阅读并勾选同意用户协议和隐私政策"));
        // With no /app/login recorded at all, the refusal happens before any request is made.
        assertNull(GameServer.get().last("/app/login"));

        device.line("click fn_login_privacy");
        assertTrue(device.front() instanceof FNWebActivity);
        WebView page = (WebView) device.view("fn_login_privacy_webview");
        assertEquals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"), Shadows.shadowOf(page).getLastLoadedUrl());
        // the page redirects: the engine ends on another URL, with no history to go back to
        Shadows.shadowOf(page).pushEntryToHistory(FNUtils.getApplicationMetaData("FN_PRIVACY_URL") + "?lang=zh");
        device.line("back");
        assertTrue(device.front() instanceof FNLoginActivity);

        device.line("click fn_add_group");
        // Only the scheme and authority are built from the group URL because the intent's printout
        // shortens the rest to /...; flag 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
        Uri group = Uri.parse(GameConf.qqGroupUrl);
        assertTrue(device.out.contains("no activity for Intent { act=android.intent.action.VIEW dat="
                + group.getScheme() + "://" + group.getAuthority() + "/... flg=0x10000000 }"));

        // refuseLogin makes the server turn down /app/login until it is cleared before the retry.
        GameServer.get().refuseLogin = true;
        device.line("click fn_login_agree");
        device.line("click guest", "script <- onLoginCallback");
        JSONObject refused = Play.script(device, "onLoginCallback");
        assertEquals(-1, refused.getInt("result"));
        // msg2 carries the server's refusal text unchanged.
        assertEquals(GameServer.get().loginRefuseMsg, refused.getString("msg2"));
        assertTrue(device.out.contains("toast 登录失败，请重试"));
        assertTrue(device.front() instanceof FNLoginActivity);

        GameServer.get().refuseLogin = false;
        // The box is still ticked from before, so the retry needs no second agree.
        device.line("click guest", "script <- onLoginCallback");
        assertEquals(0, Play.script(device, "onLoginCallback").getInt("result"));
        assertTrue(device.front() instanceof AppActivity);
    }
}
