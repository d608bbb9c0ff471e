package com.fensatec.libVideoMiniGame;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static com.fensatec.libRedpacket.RedPacketPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class VideoMiniGameTest {
    @Test
    public void theVideoFromTheBallGivesItsGiftCodeOnceWatched() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("LoginReport {\"zoneId\":3,\"roleId\":\"r1\",\"level\":5,\"name\":\"Hero\",\"uid\":\"u1\"}");
        GameServer.Request info = GameServer.get().last("/gameVideo/info");
        assertEquals("3", info.params.get("zone_id"));
        JSONObject video = new JSONObject(info.reply).getJSONObject("data").getJSONArray("video_list").getJSONObject(0);
        device.line("click floats_round_view_ball");
        device.line("click iv_video");
        assertTrue(device.front() instanceof VideoMiniGameActivity);

        device.line("click vmg_item_icon");
        assertNotNull(((ImageView) device.view("vmg_cover")).getDrawable());
        device.line("click vmg_start_btn");
        assertEquals(video.getString("title_text"), text(device, "vmg_sel_tips_text"));
        assertEquals(video.getJSONArray("options_text").getString(0), text(device, "vmg_play_text_left"));
        assertEquals(video.getJSONArray("options_text").getString(1), text(device, "vmg_play_text_right"));

        // the player plays the clip to its end
        device.line("click vmg_play_text_left");
        assertEquals(video.getString("gift_code"), text(device, "vmg_result_code"));
        assertNotNull(((ImageView) device.view("icon_0")).getDrawable());
        device.line("click vmg_result_copy");
        ClipboardManager clipboard = (ClipboardManager) device.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(video.getString("gift_code"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(device.out.contains("toast 复制成功"));

        device.line("click vmg_result_sure");
        assertFalse(device.front() instanceof VideoMiniGameActivity);
        // the menu is folded back into the ball
        assertFalse(shown(device, "iv_video"));
        assertTrue(shown(device, "floats_round_view_ball"));
    }
}
