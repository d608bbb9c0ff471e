/*
 * Logs in by phone with real name required and checks that the login is held: the tips screen
 * comes up and no script call reaches the game. The form then refuses a one-character name and an
 * id with a wrong check character, keeps its fields on fill-again, and sends nothing to /fcm until
 * the player confirms. A failing /fcm gives a network toast and stays on the confirm screen. A
 * second confirm sends the name and id, shows success and returns to the game, and only then is
 * onLoginCallback delivered with result 0.
 */
package com.fensatec.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.dalvovan.boomegg.R;
import com.fensatec.libweixinpay.Play;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class RealNameTest {
    @Test
    public void aPhoneLoginHeldForRealNameIsReleasedOnceTheFormIsConfirmed() throws Exception {
        GameServer.get().needRealName = true;
        // A play-time limit: confirming starts its timer too.
        GameServer.get().cutdown = 3600;
        Device device = Play.chooser();
        device.line("click tel");
        device.line("type fn_login_tel_phone 13800138000");
        device.line("click fn_login_tel_get_code_txt");
        // The SMS code is read from the server's record once it arrives, as a player would read it
        // off the phone.
        device.await(() -> GameServer.get().sms.containsKey("13800138000"));
        device.line("type fn_login_tel_verification_code " + GameServer.get().sms.get("13800138000"));
        device.line("click tel_login_txt");
        device.await(() -> device.front() instanceof FcmTipsActivity);
        // The script log is empty because the login callback is withheld while real name is
        // pending.
        assertTrue(device.script.isEmpty());

        device.line("click fcm_tips_go");
        device.line("type fcm_name 张");
        device.line("type fcm_id 110105199003071239");
        device.line("click fcm_submit");
        assertTrue(device.out.contains("toast " + device.front().getString(R.string.fcm_name_error)));
        device.line("type fcm_name 张三");
        device.line("type fcm_id 110105199003071238");
        device.line("click fcm_submit");
        assertTrue(device.out.contains("toast " + device.front().getString(R.string.fcm_id_error)));
        assertEquals(FcmActivity.class, device.front().getClass());

        device.line("type fcm_id 110105199003071239");
        device.line("click fcm_submit");
        // Fill-again returns to the form with both fields kept, so submitting again reaches the
        // confirm screen without retyping.
        device.line("click fcm_con_img_fill_again");
        assertEquals("张三", ((TextView) device.view("fcm_name")).getText().toString());
        assertEquals("110105199003071239", ((TextView) device.view("fcm_id")).getText().toString());
        device.line("click fcm_submit");
        assertEquals("110105199003071239", ((TextView) device.view("fcm_con_id")).getText().toString());
        assertNull(GameServer.get().last("/fcm"));

        // the real-name service is down: the player hears it and may confirm again
        GameServer.get().errorPage = "/fcm";
        device.line("click fcm_con_img_submit", "toast bad netwrok status!");
        assertEquals(FcmConfirmActivity.class, device.front().getClass());
        GameServer.get().errorPage = "";
        device.line("click fcm_con_img_submit");
        device.await(() -> !device.script.isEmpty());
        GameServer.Request fcm = GameServer.get().last("/fcm");
        assertEquals("张三 110105199003071239", fcm.params.get("name") + " " + fcm.params.get("id"));
        assertTrue(device.out.contains("toast " + device.front().getString(R.string.fcm_suc)));
        assertEquals(AppActivity.class, device.front().getClass());
        assertEquals("onLoginCallback", device.script.get(0)[0]);
        assertEquals(0, new JSONObject(device.script.get(0)[1]).getInt("result"));
    }
}
