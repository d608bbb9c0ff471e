/*
 * Drives the video mini-game from init to gift code. A game's init is first pointed at an
 * unreachable server and then at the real one, and its listener must hear failure and then
 * success. The menu then offers the video item but not the word quiz. A role report with zone 3
 * fetches the video list, which supplies the expected title, options and gift code. The test then
 * walks through cover, start, play, copy and close, and checks that no thread crashed when the
 * clip's still frame could not be read.
 */
package com.fensatec.libVideoMiniGame;

import static com.fensatec.libRedpacket.RedPacketPlay.shown;
import static com.fensatec.libRedpacket.RedPacketPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppRunner.class)
public class VideoMiniGameTest {
    @Test
    public void theVideoFromTheBallGivesItsGiftCodeOnceWatched() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // JUnit does not see exceptions thrown on other threads, so they are collected here and
        // checked after the start button.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        // a game's code fetches it itself, first with the server out of reach: it hears each outcome
        Bundle meta = Device.applicationInfo().metaData;
        String server = meta.getString("FN_CGI_PREFIX");
        // Port 1 on the loopback address refuses connections, so the first init fails. The real
        // prefix is put back before the second init.
        meta.putString("FN_CGI_PREFIX", "http://127.0.0.1:1");
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        VideoMiniGameManager.init(3, (isSuccess, responseText) -> heard.add(isSuccess));
        device.await(() -> heard.size() == 1);
        meta.putString("FN_CGI_PREFIX", server);
        VideoMiniGameManager.init(3, (isSuccess, responseText) -> heard.add(isSuccess));
        device.await(() -> heard.size() == 2);
        assertEquals(List.of(false, true), heard);
        device.line("click floats_round_view_ball");
        assertTrue(shown(device, "iv_video"));
        assertFalse(shown(device, "iv_mini_game"));
        device.line("click roundViewMask");

        device.line("LoginReport {\"zoneId\":3,\"roleId\":\"r1\",\"level\":5,\"name\":\"Hero\",\"uid\":\"u1\"}");
        // The expected texts come from the reply the server sent, so the test follows whatever
        // video list the server serves.
        GameServer.Request info = GameServer.get().last("/gameVideo/info");
        assertEquals("3", info.params.get("zone_id"));
        JSONObject video = new JSONObject(info.reply).getJSONObject("data").getJSONArray("video_list").getJSONObject(0);
        device.line("click floats_round_view_ball");
        device.line("click iv_video");
        assertTrue(device.front() instanceof VideoMiniGameActivity);

        device.line("click vmg_item_icon");
        assertNotNull(((ImageView) device.view("vmg_cover")).getDrawable());
        // the device cannot open the clip for its still frame (its host is unreachable, say)
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getString("video")), new RuntimeException("setDataSource failed: status = 0x80000000"));
        device.line("click vmg_start_btn");
        assertTrue(crashes.isEmpty());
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
