/*
 * Drives one device through a first launch and a guest login, then checks the front-game screen
 * from end to end. The role reports fetch its config and open it, the floating ball's item shows a
 * dot that clears on tap, the page loads from the local server, and the page's copy and exit calls
 * go through its script object, followed by the level-up report. The two private helpers reach
 * that script object through the WebView's Robolectric shadow, so every call to exit needs the
 * front-game screen to be in front.
 */
package com.fensatec.libFrontGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    /**
     * The leading space is needed because the string is appended straight after a command word, as
     * in "LoginReport" + ROLE.
     */
    private static final String ROLE = " {\"zoneId\":1,\"roleId\":\"r1\",\"level\":3,\"name\":\"Hero\",\"uid\":\"u1\"}";

    @Test
    public void theFrontGameOpensForANewUserAndFromItsItemAndItsPageCopiesAndExits() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("Login {}");
        device.line("click fn_login_agree");
        device.line("click guest");
        // Polls in one-second waits, at most 100 of them, until the script log holds an
        // onLoginCallback entry, so the role report is sent only after the login has been called
        // back.
        for (int i = 0; i < 100 && device.script.stream().noneMatch(m -> m[0].equals("onLoginCallback")); i++) {
            device.line("wait 1");
        }
        device.line("LoginReport" + ROLE);
        assertNotNull(GameServer.get().last("/app/h5game/conf"));

        device.line("SelectServerReport" + ROLE);
        assertTrue(device.front() instanceof FrontGameActivity);
        exit(device);

        device.line("click floats_round_view_ball");
        // The red dot is taken as the second child of the item's parent, so this line depends on
        // that layout order.
        View dot = ((ViewGroup) device.view("iv_front_game").getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, dot.getVisibility());
        device.line("click iv_front_game");
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(device.front() instanceof FrontGameActivity);

        WebView page = (WebView) device.view("fn_front_game_web_view");
        assertEquals("http://127.0.0.1:" + AppRunner.PORT + "/h5game/index.html", shadowOf(page).getLastLoadedUrl());
        script(device).sendNotifyToNative("copy", "H5GIFT01");
        device.idle();
        ClipboardManager clipboard = (ClipboardManager) device.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("H5GIFT01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(device.out.contains("toast 复制成功"));

        exit(device);

        device.line("LevelUpReport {\"level\":5}");
        assertEquals("5", GameServer.get().last("/app/h5game/level_up").params.get("lvl"));
    }

    /** The page's script: the object the page reaches as window.HybridAPI. */
    private static HybridAPI script(Device device) {
        return (HybridAPI) shadowOf((WebView) device.view("fn_front_game_web_view")).getJavascriptInterface("HybridAPI");
    }

    /** The page's exit button, at its start page: the game screen closes. */
    private static void exit(Device device) {
        script(device).sendNotifyToNative("exit_game", "");
        device.idle();
        assertTrue(device.front() instanceof AppActivity);
    }
}
