/*
 * Follows a fresh install through consent. The privacy policy screen comes up first, and a script
 * login request sent before consent is held back. Agreeing stores the consent flag, tells the
 * server the policy was read, starts the game activity and then runs the held login.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensatec.libprivacy.FNPrivacyWebActivity;
import com.fensatec.libweixinpay.FNLoginActivity;
import com.fensatec.util.FNUtils;

import gameserver.GameServer;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class FirstLaunchTest {
    @Test
    public void agreeStoresConsentStartsTheGameAndReplaysTheHeldLogin() {
        Device device = new Device().launch();
        assertTrue(device.front() instanceof FNPrivacyWebActivity);

        // Request id 2 asks the login plugin to log in while the policy screen is still in front.
        device.line("{\"type\":\"async_request\",\"request_id\":2,\"destination\":\"FNLoginPlugin\",\"data\":{\"method\":\"fnSDKLogin\"}}");
        assertTrue("held until consent", device.front() instanceof FNPrivacyWebActivity);
        // No line in the device log names the login screen, so the request was held, not run.
        assertFalse(device.out.stream().anyMatch(line -> line.contains("FNLoginActivity")));

        device.line("click fn_privacy_btn_yes_text");
        // Consent is stored in preferences as the text "true"; null is the fallback when nothing
        // is stored.
        assertEquals("true", FNUtils.getPreferences(RuntimeEnvironment.getApplication(), FNUtils.LOCAL_CACHE_PRIVACY, null));
        assertTrue(GameServer.get().last("/app/v1/privacy_read") != null);
        assertTrue(device.out.contains("started com.cocos.game.AppActivity"));
        assertTrue(device.front() instanceof FNLoginActivity);
    }
}
