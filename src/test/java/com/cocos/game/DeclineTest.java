/*
 * Follows a first-launch user who refuses the privacy policy. Refusing opens a confirm screen that
 * ignores the back key. That screen's own back button returns to the policy screen, and the
 * refusal is reported to the test game server as a reject action.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensatec.libprivacy.FNPrivacyConfirmActivity;
import com.fensatec.libprivacy.FNPrivacyWebActivity;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class DeclineTest {
    @Test
    public void declineOpensTheConfirmDialogWhoseBackButtonReturnsToThePolicy() {
        Device device = new Device().launch();

        device.line("click fn_privacy_btn_no_text");
        assertTrue(device.front() instanceof FNPrivacyConfirmActivity);
        device.line("back");
        // The back key is pressed while the confirm screen is in front; it must still be in front
        // afterwards.
        assertTrue("Back is ignored on the dialog", device.front() instanceof FNPrivacyConfirmActivity);

        device.line("click fn_privacy_confirm_back");
        assertTrue(device.front() instanceof FNPrivacyWebActivity);
        // The last game_activity request the server recorded carries the refusal.
        assertEquals("reject", gameserver.GameServer.get().last("/stats/report/game_activity").params.get("action"));
    }
}
