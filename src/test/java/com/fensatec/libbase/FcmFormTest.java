/*
 * With real name required, the anti-addiction form cannot be closed. It refuses a 17-character id
 * with a toast and a submit_error report at progress 2. It accepts the 18-character id with its
 * check character typed in lower case, and the confirm screen shows that character upper-cased.
 */
package com.fensatec.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvovan.boomegg.R;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FcmFormTest {
    @Test
    public void theFormStaysWhileRealNameIsRequiredRejectsAnIdOfAnotherLengthAndUpperCasesTheCheckCharacter() {
        GameServer.get().needRealName = true;
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        AntiAddiction.showFcmDailog("", "");
        device.idle();

        // The close tap is ignored while real name is required, so the form stays in front.
        device.line("click fcm_close");
        assertEquals(FcmActivity.class, device.front().getClass());
        device.line("type fcm_name 张三");
        device.line("type fcm_id 11010519491231002");
        device.line("click fcm_submit");
        assertTrue(device.out.contains("toast " + device.front().getString(R.string.fcm_id_error)));
        assertEquals(FcmActivity.class, device.front().getClass());
        GameServer.Request report = GameServer.get().last("/stats/report/game_activity");
        assertEquals("fcm_form submit_error 2", report.params.get("activity_id") + " " + report.params.get("action") + " " + report.params.get("progress"));

        // The same digits plus a lower-case x make 18 characters, a valid id whose check character
        // is X.
        device.line("type fcm_id 11010519491231002x");
        device.line("click fcm_submit");
        assertEquals(FcmConfirmActivity.class, device.front().getClass());
        assertEquals("11010519491231002X", ((TextView) device.view("fcm_con_id")).getText().toString());
    }
}
