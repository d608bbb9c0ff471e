/*
 * Sets the server's mandatory version to 1.2.0 and checks the update gate. Reporting that same
 * version leaves the game in front, while the lower 1.1.9 opens the forced-update screen with the
 * server's text. The screen's confirm button starts a browser view of the local download address,
 * and the back key does not leave the screen.
 */
package com.fensatec.libUpdateapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.fensatec.FNAppUpdate;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class UpdateTest {
    @Test
    public void aVersionBelowTheMandatoryOneGetsTheForcedUpdateScreen() {
        GameServer.get().mandatoryUpdateVersion = "1.2.0";
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        FNAppUpdate.CheckUpdate("1.2.0");
        device.idle();
        assertTrue(device.front() instanceof AppActivity);

        FNAppUpdate.CheckUpdate("1.1.9");
        device.idle();
        assertTrue(device.front() instanceof UpdateActivity);
        assertEquals("A new version is ready.", ((TextView) device.view("update_content_text")).getText().toString());

        device.view("update_sure_btn").performClick();
        // Robolectric records started activities instead of running them, so the browser intent is
        // read back from the application's shadow.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + AppRunner.PORT + "/download", browser.getDataString());
        device.idle();
        device.line("back");
        assertTrue(device.front() instanceof UpdateActivity);
    }
}
