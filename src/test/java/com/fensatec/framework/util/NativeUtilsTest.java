/*
 * Calls the static utilities with the game running after consent and checks each effect on the
 * device: a clipboard round trip, app lookup, vibration, the advertising id and the settings
 * screen.
 */
package com.fensatec.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The static calls a game's script makes through the engine's reflection, with the game running. */
@RunWith(AppRunner.class)
public class NativeUtilsTest {
    @Test
    public void staticCallsWorkOnTheRunningGame() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        FNNativeUtils.copyTextToClipboard("gift-123");
        assertEquals("gift-123", FNNativeUtils.getTextFromClipboard());

        // The app's own package counts as installed, while an unknown package name does not.
        assertTrue(FNNativeUtils.isAppInstalled(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(FNNativeUtils.isAppInstalled("no.such.app"));

        // Arguments of 0 and 0 still produce a 30 ms vibration.
        FNNativeUtils.vibrate(0, 0);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());

        // No advertising-id service answers on this device.
        assertEquals("", FNNativeUtils.getAdvertisingId());

        FNNativeUtils.openAppSettings();
        device.idle();
        // The settings screen is started through an intent, which shows up in the device log under
        // its action name.
        assertTrue(device.out.stream().anyMatch(line -> line.contains("android.settings.APPLICATION_DETAILS_SETTINGS")));
    }
}
