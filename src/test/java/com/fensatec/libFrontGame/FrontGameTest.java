package com.fensatec.libFrontGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cocos.game.AppActivity;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FrontGameTest {
    private static final String ROLE = " {\"zoneId\":1,\"roleId\":\"r1\",\"level\":3,\"name\":\"Hero\",\"uid\":\"u1\"}";

    @Test
    public void theFrontGameOpensForANewUserAndFromItsItemAndItsPageCopiesAndExits() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("LoginReport" + ROLE);
        assertEquals("0", GameServer.get().last("/app/h5game/conf").params.get("is_new_user"));

        device.line("click floats_round_view_ball");
        View dot = ((ViewGroup) device.view("iv_front_game").getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, dot.getVisibility());
        device.line("click iv_front_game");
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(device.front() instanceof FrontGameActivity);

        WebView page = (WebView) device.view("fn_front_game_web_view");
        assertEquals("http://127.0.0.1:" + AppRunner.PORT + "/h5game/index.html", shadowOf(page).getLastLoadedUrl());
        HybridAPI script = (HybridAPI) shadowOf(page).getJavascriptInterface("HybridAPI");
        script.sendNotifyToNative("copy", "H5GIFT01");
        device.idle();
        ClipboardManager clipboard = (ClipboardManager) device.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("H5GIFT01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(device.out.contains("toast 复制成功"));

        script.sendNotifyToNative("exit_game", "");
        device.idle();
        assertTrue(device.front() instanceof AppActivity);

        device.line("LevelUpReport {\"level\":5}");
        assertEquals("5", GameServer.get().last("/app/h5game/level_up").params.get("lvl"));
    }
}
