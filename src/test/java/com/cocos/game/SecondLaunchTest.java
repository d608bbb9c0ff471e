/*
 * Launches twice on one device. Consent given on the first launch sends the second launch straight
 * to the game activity, with no screen shown and the policy activity finished.
 */
package com.cocos.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class SecondLaunchTest {
    @Test
    public void withConsentStoredTheGameStartsStraightAway() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        // Clearing the log leaves only the second launch's lines for the checks below.
        device.out.clear();

        device.launch();
        assertTrue(device.front() instanceof AppActivity);
        assertFalse(device.out.contains("screen"));
        assertTrue(device.out.toString(), device.out.contains("finished com.fensatec.libprivacy.FNPrivacyWebActivity"));
    }
}
