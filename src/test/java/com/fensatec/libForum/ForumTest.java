/*
 * Opens the forum from the ball's menu after a login report and checks the page address. It then
 * checks that a download link nothing can handle leaves the forum open, and that the back button
 * returns to the game with the menu folded.
 */
package com.fensatec.libForum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cocos.game.AppActivity;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class ForumTest {
    @Test
    public void theForumItemOpensTheForumPageWhoseBackButtonClosesItAndFoldsTheMenu() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("LoginReport {\"zoneId\":1,\"roleId\":\"r1\",\"level\":3,\"name\":\"Hero\",\"uid\":\"u1\"}");
        device.line("click floats_round_view_ball");
        device.line("click iv_forum");

        assertTrue(device.front() instanceof FNForumWebActivity);
        WebView page = (WebView) device.view("fn_forum_web_view");
        // The address ends with the app id from the meta-data, 10001.
        assertEquals("https://forum-host.example/html/forum/#/home?appid=10001", shadowOf(page).getLastLoadedUrl());
        // a download link that no app on the device takes leaves the forum open
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A true result means the client handled the link itself instead of letting the page load
        // it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://forum-host.example/game.apk"));
        assertTrue(device.front() instanceof FNForumWebActivity);

        device.line("click fn_forum_btn_back");
        assertTrue(device.front() instanceof AppActivity);
        // device.view throws IllegalArgumentException for a view that is not shown, so this proves
        // the menu is folded.
        assertThrows(IllegalArgumentException.class, () -> device.view("iv_forum"));
        // Finding the ball without an exception shows it is back on screen.
        device.view("floats_round_view_ball");
    }
}
